package com.zoho.livechat.android.modules.messages.domain.entities

/**
 * One message of a chat. The visitor's own messages carry the visitor's id as their sender; an
 * info message (a chat event such as "joined") carries its event in infoMessage.
 */
data class Message(
    val id: String,
    val chatId: String,
    val uniqueID: String? = id,
    val conversationId: String? = null,
    val sender: String? = null,
    val displayName: String? = null,
    val content: String? = null,
    val comment: String? = null,
    val messageType: MessageType = MessageType.Text,
    val status: Status? = null,
    val serverTime: Long = 0,
    val attachment: Attachment? = null,
    val extras: Extras? = null,
    val meta: Meta? = null,
    val repliedTo: Message? = null,
    val infoMessage: InfoMessage? = null,
    val isTyping: Boolean = false,
    val isDeleted: Boolean? = null,
    val isRead: Boolean? = null,
    val markdowns: List<String>? = null
) {
    fun isChainedMessage(): Boolean = !extras?.chainedMessageIds.isNullOrEmpty()

    enum class MessageType { Text, Question, InfoMessage, Feedback, RequestLog, Article }

    enum class Status { Sending, Sent, Failure }

    enum class Position { Top, Bottom }

    class Sender(val displayName: String)

    /** A chat event: what happened and to whom, e.g. an operator who joined. */
    data class InfoMessage(val event: String, val name: String?)

    /** blurImage: a small preview of the attachment's image, in Base64. */
    data class Attachment(
        val blurImage: String? = null,
        val type: String? = null,
        val fileName: String? = null,
        val dimensions: Dimensions? = null,
        val attachmentType: AttachmentType? = null
    ) {
        enum class AttachmentType { VoiceNote }

        data class Dimensions(val width: Int, val height: Int)
    }

    /** progress: how much of the file is sent or fetched, in percent, while it is on its way. */
    data class Extras(val localFilePath: String? = null, val chainedMessageIds: List<String>? = null, val progress: Int? = null)

    /** typingDelay: seconds a bot message shows as typing before it shows. */
    data class Meta(val typingDelay: Long? = null)

    class RespondedMessage
}
