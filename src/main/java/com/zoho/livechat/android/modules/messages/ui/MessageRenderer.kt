package com.zoho.livechat.android.modules.messages.ui

import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.ColorRes
import com.zoho.livechat.android.IdRes
import com.zoho.livechat.android.LayoutIds
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.parser.MarkdownParser
import com.zoho.livechat.android.ui.adapters.viewholder.BaseChatViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardLinksViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardViewHolder2
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardViewHolder3
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardViewHolder4
import com.zoho.livechat.android.ui.adapters.viewholder.DisplayCardViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.EmptyViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.InfoMessageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MultipleProductViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ResourceViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.LoadMoreViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.TextMessageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.TypingIndicatorViewHolder
import com.zoho.livechat.android.ui.listener.CardActionListener
import com.zoho.livechat.android.ui.listener.CardSubmitListener
import com.zoho.salesiqembed.ktx.resolveColor

/**
 * The chat screen's messages adapter: one row per message, newest first (the list is laid out
 * from the bottom), each in the holder of its type, and a load-more row above the oldest while
 * older messages are left on the server.
 */
class MessageRenderer(
    private val cardActionListener: CardActionListener,
    private val cardSubmitListener: CardSubmitListener? = cardActionListener as? CardSubmitListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** The rows' types; Progress marks an update of a message's transfer progress. */
    enum class ItemType { Text, Info, LoadMore, Typing, Empty, Progress,
        Links, Carousel, Articles, DisplayCard, MultipleProduct, Resource, ImageCard, Calendar }

    private var chat: SalesIQChat? = null
    private var messages: List<Message> = listOf()
    private var hasMoreAtTop = false

    fun bindChat(chat: SalesIQChat?) {
        this.chat = chat
    }

    fun getMessages(): List<Message> = messages

    fun setMessages(messages: List<Message>) {
        this.messages = messages
        notifyDataSetChanged()
    }

    fun setHasMoreAtTop(hasMore: Boolean) {
        if (hasMore != hasMoreAtTop) {
            hasMoreAtTop = hasMore
            notifyDataSetChanged()
        }
    }

    /** The row of the message of that id, or -1. */
    fun positionOf(messageId: String): Int = messages.indexOfFirst { it.id == messageId }

    override fun getItemCount(): Int = messages.size + if (hasMoreAtTop) 1 else 0

    override fun getItemViewType(position: Int): Int = itemTypeOf(position).ordinal

    fun itemTypeOf(position: Int): ItemType {
        if (position == messages.size) return ItemType.LoadMore
        val message = messages[position]
        return when {
            message.isTyping -> ItemType.Typing
            message.messageType == Message.MessageType.InfoMessage -> ItemType.Info
            message.messageType == Message.MessageType.Text -> ItemType.Text
            message.messageType == Message.MessageType.Question -> ItemType.Text
            message.messageType == Message.MessageType.WidgetLinks -> ItemType.Links
            message.messageType == Message.MessageType.WidgetCarousel -> ItemType.Carousel
            message.messageType == Message.MessageType.WidgetArticles -> ItemType.Articles
            message.messageType == Message.MessageType.WidgetSingleProduct -> ItemType.DisplayCard
            message.messageType == Message.MessageType.WidgetMultipleProduct -> ItemType.MultipleProduct
            message.messageType == Message.MessageType.Article -> ItemType.Resource
            message.messageType == Message.MessageType.WidgetImage -> ItemType.ImageCard
            message.messageType == Message.MessageType.WidgetCalendar -> ItemType.Calendar
            else -> ItemType.Empty
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (ItemType.values()[viewType]) {
            ItemType.Text -> inflater.inflate(LayoutIds.siq_item_message, parent, false)
                .let { TextMessageViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardActionListener) }
            ItemType.Info -> InfoMessageViewHolder(inflater.inflate(LayoutIds.siq_item_info_message, parent, false))
            ItemType.LoadMore -> LoadMoreViewHolder(inflater.inflate(LayoutIds.siq_item_load_more, parent, false), cardActionListener)
            ItemType.Typing -> inflater.inflate(LayoutIds.siq_item_typing, parent, false)
                .let { TypingIndicatorViewHolder(it, it.findViewById(IdRes.siq_message_parent)) }
            ItemType.Links -> inflater.inflate(LayoutIds.siq_item_card_links, parent, false)
                .let { ChatCardLinksViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardActionListener) }
            ItemType.Carousel -> inflater.inflate(LayoutIds.siq_item_card_carousel, parent, false)
                .let { ChatCardViewHolder2(it, it.findViewById(IdRes.siq_message_parent), cardActionListener) }
            ItemType.Articles -> inflater.inflate(LayoutIds.siq_item_card_articles, parent, false)
                .let { ChatCardViewHolder3(it, it.findViewById(IdRes.siq_message_parent), cardActionListener) }
            ItemType.DisplayCard -> inflater.inflate(LayoutIds.siq_item_card_display, parent, false)
                .let { DisplayCardViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardActionListener) }
            ItemType.MultipleProduct -> inflater.inflate(LayoutIds.siq_item_card_multiple_product, parent, false)
                .let { MultipleProductViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardActionListener) }
            ItemType.Resource -> inflater.inflate(LayoutIds.siq_item_resource, parent, false)
                .let { ResourceViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardSubmitListener, cardActionListener) }
            ItemType.ImageCard -> inflater.inflate(LayoutIds.siq_item_card_image, parent, false)
                .let { ChatCardViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardSubmitListener, cardActionListener) }
            ItemType.Calendar -> inflater.inflate(LayoutIds.siq_item_card_calendar, parent, false)
                .let { ChatCardViewHolder4(it, it.findViewById(IdRes.siq_message_parent), cardSubmitListener, cardActionListener) }
            else -> EmptyViewHolder(inflater.inflate(LayoutIds.siq_item_empty, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        messages.getOrNull(position)?.isLastMessage = position == 0
        when (holder) {
            is LoadMoreViewHolder -> holder.bind(messages.last())
            is InfoMessageViewHolder -> holder.bindInfoMessage(chat, messages[position])
            is BaseChatViewHolder -> holder.bindMessage(chat, messages[position])
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? TypingIndicatorViewHolder)?.animatorSet?.let { holder.cancelAnimations() }
    }

    companion object {
        /**
         * Shows the text (else the message's own) with its markdown styled and its links tappable,
         * in the colour of its sender's side.
         */
        @JvmStatic
        fun setMessageText(textView: TextView, content: String?, message: Message, isLeftAligned: Boolean) {
            textView.text = MarkdownParser.getInstance().parse(content ?: message.content.orEmpty())
            textView.setTextColor(textView.context.resolveColor(if (isLeftAligned) ColorRes.siq_chat_message_textcolor_operator else ColorRes.siq_chat_message_textcolor_visitor))
            Linkify.addLinks(textView, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
        }
    }
}
