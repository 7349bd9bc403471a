package com.zoho.livechat.android.modules.messages.domain.entities

import com.zoho.salesiqembed.ktx.formatTime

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
    val isRead: Boolean? = null
) {
    fun isChainedMessage(): Boolean = !extras?.chainedMessageIds.isNullOrEmpty()

    /** Whether this is the chat's newest message, as the screen shows it. */
    @Transient
    var isLastMessage: Boolean = false

    fun getHasComment(): Boolean = !comment.isNullOrEmpty()

    fun getFormattedClientTime(): String = formatTime(serverTime)

    enum class MessageType { Text, Question, InfoMessage, Feedback,
        File, Audio, Location, WidgetStarRating, WidgetFileUpload, PreChatForm, RequestLog }

    enum class Status { Sending, Sent, Failure, Uploading;

        companion object {
            @JvmStatic
            fun isFailed(status: Status?): Boolean = status == Failure
        }
    }

    enum class Position { Top, Bottom }

    class Sender(val displayName: String)

    /** A chat event: what happened and to whom, e.g. an operator who joined. */
    data class InfoMessage(val event: String, val name: String?)

    /** blurImage: a small preview of the attachment's image, in Base64. */
    data class Attachment(val blurImage: String? = null,
        val fileName: String? = null, val size: Long = 0, val url: String? = null,
        /** A feedback card's: its rating (1 to 3), the comment left, when it was given, whether it can no longer be given. */
        val rating: Int? = null, val ratingMessage: String? = null, val feedbackTime: Long? = null, val isFeedbackCardExpired: Boolean? = null)

    /** progress: how much of the file is sent or fetched, in percent, while it is on its way. */
    data class Extras(val localFilePath: String? = null, val chainedMessageIds: List<String>? = null, val progress: Int? = null,
        val localFileSize: Long = 0,
        /** An audio's length: in milliseconds, and as it shows (1:05). */
        val mediaDuration: String? = null, val mediaDurationText: String? = null)

    /** typingDelay: seconds a bot message shows as typing before it shows. */
    data class Meta(val typingDelay: Long? = null,
        val displayCard: DisplayCard? = null, val cardData: CardData? = null, val inputCard: InputCard? = null, val hideInput: Boolean? = null) {
        data class DisplayCard(val image: String? = null)

        /** A location: its map image and where it is. */
        data class CardData(val value: Value? = null) {
            data class Value(val image: String? = null, val latitude: Double? = null, val longitude: Double? = null)
        }

        /** level: how many stars a rating card offers. */
        data class InputCard(val level: Int = 0)
    }

    class RespondedMessage
}
