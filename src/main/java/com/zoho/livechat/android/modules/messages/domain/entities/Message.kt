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
    val deleted: Boolean? = null
) {
    /** A comment given with the message (a caption, a rating's note). */
    val hasComment: Boolean get() = !comment.isNullOrEmpty()

    fun isDeleted(): Boolean? = deleted

    fun isChainedMessage(): Boolean = !extras?.chainedMessageIds.isNullOrEmpty()

    enum class MessageType {
        Text, Question, InfoMessage, Feedback, Image, Video, Audio, File;

        /** Only what the visitor typed can be edited. */
        fun isEditable(): Boolean = this == Text || this == Question

        fun isDeletable(): Boolean = this != InfoMessage
    }

    enum class Status {
        Sending, Sent, Failure;

        companion object {
            /** A message that could not be sent can be sent again. */
            @JvmStatic
            fun isRetryable(status: Status): Boolean = status == Failure
        }
    }

    enum class Position { Top, Bottom }

    class Sender(val displayName: String)

    /** A chat event: what happened and to whom, e.g. an operator who joined. */
    data class InfoMessage(val event: String, val name: String?)

    /**
     * blurImage: a small preview of the attachment's image, in Base64. A file sent carries its
     * type, size (bytes), name, path on this device, dimension (an image's) and MIME type; a
     * feedback message its rating.
     */
    data class Attachment(
        val blurImage: String? = null,
        val fileType: String? = null,
        val fileSize: Long = 0,
        val fileName: String? = null,
        val filePath: String? = null,
        val dimension: Dimension? = null,
        val mimeType: String? = null,
        val rating: Int? = null
    ) {
        data class Dimension(val width: Int, val height: Int)
    }

    /** progress: how much of the file is sent or fetched, in percent, while it is on its way. */
    data class Extras(
        val localFilePath: String? = null,
        val chainedMessageIds: List<String>? = null,
        val progress: Int? = null,
        val file: String? = null,
        val fileName: String? = null,
        val fileSize: Long = 0,
        val videoDuration: Long = -1,
        val videoFormatedDuration: String? = null,
        val attachmentSource: AttachmentSource? = null
    )

    /** typingDelay: seconds a bot message shows as typing before it shows. */
    data class Meta(val typingDelay: Long? = null)

    class RespondedMessage
}
