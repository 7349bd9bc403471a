/*
 * Models one chat message as an immutable data class, with nested types for its attachment,
 * device-side extras, bot card metadata and the visitor's card answers; changes are made with
 * copy, as MessagesRepository does. Almost every field has a default, so server maps and locally
 * built messages can omit fields, and uniqueID falls back to id. isLastMessage is declared in the
 * body, so copy, equals and hashCode ignore it and a copy starts with false. RespondedMessage is a
 * plain class, so Message equality compares it by reference.
 */
package com.zoho.livechat.android.modules.messages.domain.entities

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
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
    val deleted: Boolean? = null,
    val isRead: Boolean? = null,
    val markdowns: List<String>? = null,
    val respondedMessage: RespondedMessage? = null
) {
    /** Whether this is the newest message of its chat, where an input card takes an answer. */
    @Transient
    var isLastMessage: Boolean = false

    /** A comment given with the message (a caption, a rating's note). */
    val hasComment: Boolean get() = !comment.isNullOrEmpty()

    /**
     * Returns deleted unchanged, so null stays null rather than becoming false, and callers handle
     * three states.
     */
    fun isDeleted(): Boolean? = deleted

    /**
     * Formats serverTime, so a message without a time passes 0 to formatTime.
     */
    fun getFormattedClientTime(): String = formatTime(serverTime)

    /**
     * True only when extras exists and lists at least one chained id; null extras or an empty list
     * gives false.
     */
    fun isChainedMessage(): Boolean = !extras?.chainedMessageIds.isNullOrEmpty()

    /**
     * MessagesRepository matches these names as strings against the server's type field and sends
     * them by name, so renaming a constant changes which messages map to it.
     */
    enum class MessageType {
        Text, Question, InfoMessage, Feedback, RequestLog, Article,
        WidgetInputName, WidgetInputPassword, WidgetInputEmail, WidgetInputTelephone, WidgetInputUrl,
        WidgetSlider, WidgetRangeSlider, WidgetSingleSelection, WidgetMultiSelect, WidgetPhrases, WidgetInputDropdown, WidgetVideo, WidgetTimeslots, WidgetDateTimeslots,
        File, Audio, Location, WidgetStarRating, WidgetFileUpload, PreChatForm, Image, Video,
        WidgetLinks, WidgetImage, WidgetCarousel, WidgetArticles, WidgetCalendar, WidgetSingleProduct, WidgetMultipleProduct;

        /** Only what the visitor typed can be edited. */
        fun isEditable(): Boolean = this == Text || this == Question

        // Every type but InfoMessage counts as deletable, cards and files included.
        fun isDeletable(): Boolean = this != InfoMessage
    }

    /**
     * A message read by MessagesRepository.toMessage is always Sent.
     */
    enum class Status { Sending, Sent, Failure, Uploading;

        companion object {
            @JvmStatic
            fun isFailed(status: Status?): Boolean = status == Failure

            /** A message that could not be sent can be sent again. */
            @JvmStatic
            fun isRetryable(status: Status): Boolean = status == Failure
        }
    }

    enum class Position { Top, Bottom }

    /**
     * A plain class holding only a display name, so two instances are compared by reference.
     */
    class Sender(val displayName: String)

    /** A chat event: what happened and to whom, e.g. an operator who joined. */
    data class InfoMessage(val event: String, val name: String?)

    /** blurImage: a small preview of the attachment's image, in Base64. */
    data class Attachment(
        val blurImage: String? = null,
        val fileName: String? = null,
        val attachmentType: AttachmentType? = null,
        val url: String? = null,
        /** A feedback card's: its rating (1 to 3), the comment left, when it was given, whether it can no longer be given. */
        val rating: Int? = null, val ratingMessage: String? = null, val feedbackTime: Long? = null, val isFeedbackCardExpired: Boolean? = null,
        /** A file's type, size (bytes), path on this device (one the visitor sends), dimension (an image's) and MIME type. */
        val fileType: String? = null, val fileSize: Long = 0, val filePath: String? = null, val dimension: Dimension? = null, val mimeType: String? = null
    ) {
        /**
         * VoiceNote is the only value, so attachmentType is either VoiceNote or null.
         */
        enum class AttachmentType { VoiceNote }

        /**
         * Unlike its neighbours, neither field has a default, so there is no no-argument
         * constructor. Gson then builds it without running a constructor, and a missing value
         * reads as 0.
         */
        data class Dimension(val width: Int, val height: Int)
    }

    /** progress: how much of the file is sent or fetched, in percent, while it is on its way. */
    data class Extras(val localFilePath: String? = null, val chainedMessageIds: List<String>? = null, val progress: Int? = null,
        val localFileSize: Long = 0,
        /** An audio's length: in milliseconds, and as it shows (1:05). */
        val mediaDuration: String? = null, val mediaDurationText: String? = null,
        val file: String? = null, val fileName: String? = null, val fileSize: Long = 0,
        val videoDuration: Long = -1, val videoFormatedDuration: String? = null, val attachmentSource: AttachmentSource? = null)

    /** typingDelay: seconds a bot message shows as typing before it shows. */
    data class Meta(
        val typingDelay: Long? = null,
        @SerializedName("input_card") val inputCard: InputCard? = null,
        @SerializedName("display_card") val displayCard: DisplayCard? = null,
        val cardData: CardData? = null, val hideInput: Boolean? = null,
        @SerializedName("resource_id") val resourceId: String? = null,
        @SerializedName("resource_type") val resourceType: String? = null,
        @SerializedName("resource_title") val resourceTitle: String? = null,
        val creator: User? = null,
        @SerializedName("last_modifier") val lastModifier: User? = null
    ) {
        /** A location: its map image and where it is. */
        data class CardData(val value: Value? = null) {
            /**
             * All three have defaults, so Kotlin adds a no-argument constructor that Gson uses,
             * and an absent field keeps its null.
             */
            data class Value(val image: String? = null, val latitude: Double? = null, val longitude: Double? = null)
        }

        /** What a bot's card asks the visitor for; error: the messages to show for an invalid answer. */
        data class InputCard(
            val placeholder: String? = null,
            val value: String? = null,
            val error: List<String>? = null,
            @SerializedName("country_code") val countryCode: String? = null,
            @SerializedName("default_value") val defaultValue: String? = null,
            val values: List<String>? = null,
            @SerializedName("minimum_selection") val minimumSelection: Int = 0,
            @SerializedName("maximum_selection") val maximumSelection: Int = 0,
            val options: JsonElement? = null,
            @SerializedName("multiple") val isMultiple: Boolean? = null,
            @SerializedName("select_label") val selectLabel: String? = null,
            val label: String? = null,
            val type: MessageType? = null,
            @SerializedName("time_slots") val timeSlots: JsonElement? = null,
            @SerializedName("time_zone") val isTimeZone: Boolean? = null,
            /** How many stars a rating card offers. */
            val level: Int = 0
        )

        /**
         * image: the picture shown above the card's text; a video's (type WidgetVideo) is its link's thumbnail.
         * A rich card also has its texts, links, articles, carousel elements and action buttons.
         */
        data class DisplayCard(
            val image: String? = null,
            val type: MessageType? = null,
            @SerializedName("link_info") val linkInfo: LinkInfo? = null,
            val phrases: List<Phrase>? = null,
            @SerializedName("image_position") val imagePosition: ImagePosition? = null,
            val title: String? = null,
            @SerializedName("sub_title") val subTitle: String? = null,
            val description: String? = null,
            val url: String? = null,
            val links: List<Link>? = null,
            val actions: MutableList<Action>? = null,
            val elements: List<Element>? = null,
            val articles: List<Any>? = null,
            @SerializedName("hide_label") val isHideLabel: Boolean? = null
        ) {
            // A link preview: the page, its thumbnail, who hosts it, a title and an icon, all
            // optional.
            data class LinkInfo(
                val url: String? = null,
                @SerializedName("thumbnail_url") val thumbnailUrl: String? = null,
                @SerializedName("provider_name") val providerName: String? = null,
                @SerializedName("provider_url") val providerUrl: String? = null,
                val title: String? = null,
                @SerializedName("favicon_link") val favIconLink: String? = null
            )

            // Read from image_position; Gson turns a name matching neither constant into null.
            enum class ImagePosition { Fit, Fill }

            // One link of a card: its text, target and icon.
            data class Link(val text: String? = null, val url: String? = null, val icon: String? = null)

            /** type: "url" (opens link) or "client_action" (runs the host app's clientActionName). */
            data class Action(
                val label: String? = null,
                val name: String? = null,
                val type: String? = null,
                val link: String? = null,
                @SerializedName("client_action_name") val clientActionName: String? = null
            )

            // One carousel element, with its own list of actions of the Action type above.
            data class Element(
                val id: String? = null,
                val image: String? = null,
                val title: String? = null,
                @SerializedName("sub_title") val subTitle: String? = null,
                val actions: MutableList<Action>? = null
            )

            /** A reply the visitor can tap. */
            data class Phrase(val text: String? = null)
        }
    }

    /**
     * Who created or last changed the card, read from creator and last_modifier.
     */
    data class User(val id: String? = null, val name: String? = null)

    /** The visitor's answer to a card: the value sent, where the chat shows another text (a password's mask). */
    class RespondedMessage(val value: String? = null, val extra: String? = null) {
        /** A dropdown's option as the visitor picked it. */
        data class Value(val value: String?, val label: String?) {
            companion object {
                @JvmStatic
                fun getLabels(values: List<Value>): List<String?> = values.map { it.label }
            }
        }
    }
}
