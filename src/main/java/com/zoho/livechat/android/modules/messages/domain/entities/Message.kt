package com.zoho.livechat.android.modules.messages.domain.entities

import android.text.format.DateFormat
import com.google.gson.annotations.SerializedName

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
    val isTyping: Boolean = false
) {
    fun isChainedMessage(): Boolean = !extras?.chainedMessageIds.isNullOrEmpty()

    /** Whether this is the chat's newest message (the list's first row). */
    var isLastMessage: Boolean = false

    fun getFormattedClientTime(): String = DateFormat.format("HH:mm", serverTime).toString()

    enum class MessageType { Text, Question, InfoMessage, Feedback,
        WidgetLinks, WidgetImage, WidgetCarousel, WidgetArticles, WidgetCalendar, WidgetSingleProduct, WidgetMultipleProduct, WidgetVideo, Video, Article }

    enum class Status { Sending, Sent, Failure }

    enum class Position { Top, Bottom }

    class Sender(val displayName: String)

    /** A chat event: what happened and to whom, e.g. an operator who joined. */
    data class InfoMessage(val event: String, val name: String?)

    /** blurImage: a small preview of the attachment's image, in Base64. */
    data class Attachment(val blurImage: String? = null)

    /** progress: how much of the file is sent or fetched, in percent, while it is on its way. */
    data class Extras(val localFilePath: String? = null, val chainedMessageIds: List<String>? = null, val progress: Int? = null)

    /** typingDelay: seconds a bot message shows as typing before it shows. */
    data class Meta(
        val typingDelay: Long? = null,
        @SerializedName("display_card") val displayCard: DisplayCard? = null,
        @SerializedName("input_card") val inputCard: InputCard? = null,
        @SerializedName("resource_id") val resourceId: String? = null,
        @SerializedName("resource_type") val resourceType: String? = null,
        @SerializedName("resource_title") val resourceTitle: String? = null,
        val creator: User? = null,
        @SerializedName("last_modifier") val lastModifier: User? = null
    ) {
        /** A rich card: its image or video, texts, links, articles, carousel elements and action buttons. */
        data class DisplayCard(
            val type: MessageType? = null,
            val image: String? = null,
            @SerializedName("image_position") val imagePosition: ImagePosition? = null,
            val title: String? = null,
            @SerializedName("sub_title") val subTitle: String? = null,
            val description: String? = null,
            val url: String? = null,
            @SerializedName("link_info") val linkInfo: LinkInfo? = null,
            val links: List<Link>? = null,
            val actions: MutableList<Action>? = null,
            val elements: List<Element>? = null,
            val articles: List<Any>? = null,
            @SerializedName("hide_label") val isHideLabel: Boolean? = null
        ) {
            enum class ImagePosition { Fit, Fill }

            data class Link(val text: String? = null, val url: String? = null, val icon: String? = null)

            /** type: "url" (opens link) or "client_action" (runs the host app's clientActionName). */
            data class Action(
                val label: String? = null,
                val name: String? = null,
                val type: String? = null,
                val link: String? = null,
                @SerializedName("client_action_name") val clientActionName: String? = null
            )

            data class Element(
                val id: String? = null,
                val image: String? = null,
                val title: String? = null,
                @SerializedName("sub_title") val subTitle: String? = null,
                val actions: MutableList<Action>? = null
            )

            data class LinkInfo(
                @SerializedName("thumbnail_url") val thumbnailUrl: String? = null,
                @SerializedName("provider_name") val providerName: String? = null,
                @SerializedName("provider_url") val providerUrl: String? = null,
                val title: String? = null,
                @SerializedName("favicon_link") val favIconLink: String? = null
            )
        }

        data class InputCard(val label: String? = null)
    }

    data class User(val id: String? = null, val name: String? = null)

    class RespondedMessage
}
