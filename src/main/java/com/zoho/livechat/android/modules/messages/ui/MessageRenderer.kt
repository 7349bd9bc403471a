/*
 * Maps a list of messages to RecyclerView rows. Each position maps to an ItemType, chosen from the
 * message's typing flag, its type and whether it answers a card, and the ordinal of that ItemType
 * serves as the view type. onCreateViewHolder turns the ordinal back into a layout and holder, and
 * onBindViewHolder passes the message and the bound chat to that holder. The message list, the
 * load-more flag and the stored input values are state shared with the holders and the screen.
 * setMessages and setHasMoreAtTop redraw every row, while progress payloads touch only a file or
 * audio row.
 */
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
import com.zoho.livechat.android.ui.adapters.viewholder.AudioMessageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.BaseChatViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardInputNameViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardInputPasswordViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.EmailInputViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.PhoneInputCardViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.PhrasesCardViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.SliderCardViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.UrlInputCardViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.WidgetOptionViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.BotFileUploadViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardLinksViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardCarouselViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardArticlesViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ChatCardCalendarViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.DisplayCardViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.EmptyViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.FeedbackCardViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.FileAttachmentViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.InfoMessageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.InputDropdownViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.MultipleProductViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.ResourceViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.LoadMoreViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.LocationViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.PreChatFormViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.RatingViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.RequestLogViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.TextMessageViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.TimeSlotViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.TypingIndicatorViewHolder
import com.zoho.livechat.android.ui.listener.CardActionListener
import com.zoho.livechat.android.ui.listener.CardSubmitListener
import com.zoho.salesiqembed.ktx.resolveColor
import java.util.Hashtable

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
    enum class ItemType { Text, Info, LoadMore, Typing, Empty, Progress, InputName, InputPassword, InputEmail, InputPhone, InputUrl, Slider, RangeSlider, SingleSelection, MultiSelect, Phrases, Dropdown, TimeSlots,
        /**
         * itemTypeOf never returns Progress; it serves only as the marker at the start of a
         * payload list.
         */
        Location, PreChatForm, RequestLog, BotFileUpload, Feedback, Rating, File, Audio,
        /**
         * onCreateViewHolder indexes values() with the view type, so reordering the constants
         * changes every view type id. A new constant needs a branch in itemTypeOf to be produced
         * at all, and one in onCreateViewHolder to get its own holder instead of the empty one.
         */
        Links, Carousel, Articles, DisplayCard, MultipleProduct, Resource, ImageCard, Calendar }

    /**
     * Passed to every holder as it is bound; null until bindChat is called.
     */
    private var chat: SalesIQChat? = null
    /**
     * Index 0 holds the newest message; the caller's list is kept as given, and its isLastMessage
     * flags are written directly.
     */
    private var messages: List<Message> = listOf()
    /**
     * When true, an extra row at index messages.size shows the load-more holder.
     */
    private var hasMoreAtTop = false

    /** What the visitor has typed into the last message's input card and not yet sent. */
    private var inputValues: Hashtable<*, *>? = null

    /**
     * Does not notify the list, so the new chat reaches a row only when that row is bound again.
     */
    fun bindChat(chat: SalesIQChat?) {
        this.chat = chat
    }

    /**
     * Returns the same list the adapter holds, including the isLastMessage flags it has set.
     */
    fun getMessages(): List<Message> = messages

    fun setMessages(messages: List<Message>) {
        this.messages = messages
        // Only index 0 is flagged, because the newest message comes first; every other message is
        // cleared, so a flag left from an earlier list does not carry over.
        messages.forEachIndexed { index, message -> message.isLastMessage = index == 0 }
        // Redraws every row, without working out which rows changed.
        notifyDataSetChanged()
    }

    fun setHasMoreAtTop(hasMore: Boolean) {
        // Notifies only on a real change, because the flag adds or removes the load-more row.
        if (hasMore != hasMoreAtTop) {
            hasMoreAtTop = hasMore
            notifyDataSetChanged()
        }
    }

    /**
     * The input-card holders receive this adapter in their constructors, which gives them access
     * to these values.
     */
    fun getInputValues(): Hashtable<*, *>? = inputValues

    fun setInputValues(values: Hashtable<*, *>?) {
        inputValues = values
    }

    /** The row of the message of that id, or -1. */
    fun positionOf(messageId: String): Int = messages.indexOfFirst { it.id == messageId }

    /**
     * There is one more row than there are messages while more remain above; for example, 20
     * messages with more give 21 rows, and the last row is load more.
     */
    override fun getItemCount(): Int = messages.size + if (hasMoreAtTop) 1 else 0

    override fun getItemViewType(position: Int): Int = itemTypeOf(position).ordinal

    fun itemTypeOf(position: Int): ItemType {
        // Position messages.size can only be the load-more row, because getItemCount counts that
        // row only when hasMoreAtTop is true.
        if (position == messages.size) return ItemType.LoadMore
        val message = messages[position]
        // The checks run in order and the first match wins.
        return when {
            // A typing message shows the typing indicator, whatever its type.
            message.isTyping -> ItemType.Typing
            message.messageType == Message.MessageType.InfoMessage -> ItemType.Info
            message.messageType == Message.MessageType.Text -> ItemType.Text
            message.messageType == Message.MessageType.Question -> ItemType.Text
            // A message of another type that answers a card shows as text; because this check
            // comes before the widget types, such a widget message is also shown as text.
            message.respondedMessage != null -> ItemType.Text
            message.messageType == Message.MessageType.WidgetInputName -> ItemType.InputName
            message.messageType == Message.MessageType.WidgetInputPassword -> ItemType.InputPassword
            message.messageType == Message.MessageType.WidgetInputEmail -> ItemType.InputEmail
            message.messageType == Message.MessageType.WidgetInputTelephone -> ItemType.InputPhone
            message.messageType == Message.MessageType.WidgetInputUrl -> ItemType.InputUrl
            message.messageType == Message.MessageType.WidgetSlider -> ItemType.Slider
            message.messageType == Message.MessageType.WidgetRangeSlider -> ItemType.RangeSlider
            message.messageType == Message.MessageType.WidgetSingleSelection -> ItemType.SingleSelection
            message.messageType == Message.MessageType.WidgetMultiSelect -> ItemType.MultiSelect
            message.messageType == Message.MessageType.WidgetPhrases -> ItemType.Phrases
            message.messageType == Message.MessageType.WidgetInputDropdown -> ItemType.Dropdown
            message.messageType == Message.MessageType.WidgetTimeslots -> ItemType.TimeSlots
            // Date slots and time slots share the time-slot holder.
            message.messageType == Message.MessageType.WidgetDateTimeslots -> ItemType.TimeSlots
            message.messageType == Message.MessageType.Location -> ItemType.Location
            message.messageType == Message.MessageType.PreChatForm -> ItemType.PreChatForm
            message.messageType == Message.MessageType.RequestLog -> ItemType.RequestLog
            message.messageType == Message.MessageType.WidgetFileUpload -> ItemType.BotFileUpload
            message.messageType == Message.MessageType.Feedback -> ItemType.Feedback
            message.messageType == Message.MessageType.WidgetStarRating -> ItemType.Rating
            message.messageType == Message.MessageType.File -> ItemType.File
            // A picture or a video shows in the file holder: its name, size and type
            message.messageType == Message.MessageType.Image || message.messageType == Message.MessageType.Video -> ItemType.File
            message.messageType == Message.MessageType.Audio -> ItemType.Audio
            message.messageType == Message.MessageType.WidgetLinks -> ItemType.Links
            message.messageType == Message.MessageType.WidgetCarousel -> ItemType.Carousel
            message.messageType == Message.MessageType.WidgetArticles -> ItemType.Articles
            message.messageType == Message.MessageType.WidgetSingleProduct -> ItemType.DisplayCard
            message.messageType == Message.MessageType.WidgetMultipleProduct -> ItemType.MultipleProduct
            message.messageType == Message.MessageType.Article -> ItemType.Resource
            message.messageType == Message.MessageType.WidgetImage -> ItemType.ImageCard
            // Any type not listed, including unknown ones, falls through to Empty and is shown
            // with the empty layout.
            message.messageType == Message.MessageType.WidgetCalendar -> ItemType.Calendar
            else -> ItemType.Empty
        }
    }

    /**
     * Most holders receive the inflated row together with its siq_message_parent view. The card
     * holders also receive the submit listener, which is null unless the action listener is also a
     * CardSubmitListener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // viewType always comes from getItemViewType as an ordinal, so it stays within values().
        return when (ItemType.values()[viewType]) {
            ItemType.Text -> inflater.inflate(LayoutIds.siq_item_message, parent, false)
                .let { TextMessageViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardActionListener) }
            ItemType.Info -> InfoMessageViewHolder(inflater.inflate(LayoutIds.siq_item_info_message, parent, false))
            ItemType.LoadMore -> LoadMoreViewHolder(inflater.inflate(LayoutIds.siq_item_load_more, parent, false), cardActionListener)
            ItemType.Typing -> inflater.inflate(LayoutIds.siq_item_typing, parent, false)
                .let { TypingIndicatorViewHolder(it, it.findViewById(IdRes.siq_message_parent)) }
            ItemType.InputName -> inflater.inflate(LayoutIds.siq_item_input_name, parent, false)
                .let { ChatCardInputNameViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardSubmitListener, this, cardActionListener) }
            ItemType.InputPassword -> inflater.inflate(LayoutIds.siq_item_input_password, parent, false)
                .let { ChatCardInputPasswordViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardSubmitListener, this, cardActionListener) }
            ItemType.InputEmail -> inflater.inflate(LayoutIds.siq_item_input_email, parent, false)
                .let { EmailInputViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardSubmitListener, this, cardActionListener) }
            ItemType.InputPhone -> inflater.inflate(LayoutIds.siq_item_input_phone, parent, false)
                .let { PhoneInputCardViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardSubmitListener, this, cardActionListener) }
            ItemType.InputUrl -> inflater.inflate(LayoutIds.siq_item_input_url, parent, false)
                .let { UrlInputCardViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardSubmitListener, this, cardActionListener) }
            // Slider and range slider share a layout and a holder; the ordinal tells the holder
            // which widget type it serves.
            ItemType.Slider, ItemType.RangeSlider -> inflater.inflate(LayoutIds.siq_item_slider, parent, false).let {
                val type = if (viewType == ItemType.Slider.ordinal) Message.MessageType.WidgetSlider else Message.MessageType.WidgetRangeSlider
                SliderCardViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardSubmitListener, type, cardActionListener)
            }
            // Single and multiple selection share the option layout and holder; the ordinal
            // chooses the widget type passed to it.
            ItemType.SingleSelection, ItemType.MultiSelect -> inflater.inflate(LayoutIds.siq_item_option, parent, false).let {
                val type = if (viewType == ItemType.SingleSelection.ordinal) Message.MessageType.WidgetSingleSelection else Message.MessageType.WidgetMultiSelect
                WidgetOptionViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardSubmitListener, type, cardActionListener)
            }
            ItemType.Phrases -> inflater.inflate(LayoutIds.siq_item_phrases, parent, false)
                .let { PhrasesCardViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardSubmitListener, cardActionListener) }
            ItemType.Dropdown -> inflater.inflate(LayoutIds.siq_item_input_dropdown, parent, false)
                .let { InputDropdownViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardSubmitListener, cardActionListener) }
            ItemType.TimeSlots -> inflater.inflate(LayoutIds.siq_item_timeslot_card, parent, false)
                .let { TimeSlotViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardSubmitListener, cardActionListener) }
            ItemType.Location -> inflater.inflate(LayoutIds.siq_item_location, parent, false)
                .let { LocationViewHolder(it, it.findViewById(IdRes.siq_message_parent)) }
            // The pre-chat form and the request log share the log-button layout but use different
            // holders.
            ItemType.PreChatForm -> inflater.inflate(LayoutIds.siq_item_log_button, parent, false)
                .let { PreChatFormViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardActionListener) }
            ItemType.RequestLog -> inflater.inflate(LayoutIds.siq_item_log_button, parent, false)
                .let { RequestLogViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardActionListener) }
            ItemType.BotFileUpload -> inflater.inflate(LayoutIds.siq_item_bot_file_upload, parent, false)
                .let { BotFileUploadViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardActionListener) }
            ItemType.Feedback -> inflater.inflate(LayoutIds.siq_item_feedback, parent, false)
                .let { FeedbackCardViewHolder(it, it.findViewById(IdRes.siq_message_parent)) }
            ItemType.Rating -> inflater.inflate(LayoutIds.siq_item_rating, parent, false)
                .let { RatingViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardSubmitListener, cardActionListener) }
            ItemType.File -> inflater.inflate(LayoutIds.siq_item_file, parent, false)
                .let { FileAttachmentViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardActionListener) }
            ItemType.Audio -> inflater.inflate(LayoutIds.siq_item_audio, parent, false).let {
                // While enabled is false the parent list may not intercept this row's touches;
                // true hands them back to the list.
                AudioMessageViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardActionListener) { enabled: Boolean -> parent.requestDisallowInterceptTouchEvent(!enabled) }
            }
            ItemType.Links -> inflater.inflate(LayoutIds.siq_item_card_links, parent, false)
                .let { ChatCardLinksViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardActionListener) }
            ItemType.Carousel -> inflater.inflate(LayoutIds.siq_item_card_carousel, parent, false)
                .let { ChatCardCarouselViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardActionListener) }
            ItemType.Articles -> inflater.inflate(LayoutIds.siq_item_card_articles, parent, false)
                .let { ChatCardArticlesViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardActionListener) }
            ItemType.DisplayCard -> inflater.inflate(LayoutIds.siq_item_card_display, parent, false)
                .let { DisplayCardViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardActionListener) }
            ItemType.MultipleProduct -> inflater.inflate(LayoutIds.siq_item_card_multiple_product, parent, false)
                .let { MultipleProductViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardActionListener) }
            ItemType.Resource -> inflater.inflate(LayoutIds.siq_item_resource, parent, false)
                .let { ResourceViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardSubmitListener, cardActionListener) }
            // The image card uses the generic ChatCardViewHolder.
            ItemType.ImageCard -> inflater.inflate(LayoutIds.siq_item_card_image, parent, false)
                .let { ChatCardViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardSubmitListener, cardActionListener) }
            ItemType.Calendar -> inflater.inflate(LayoutIds.siq_item_card_calendar, parent, false)
                .let { ChatCardCalendarViewHolder(it, it.findViewById(IdRes.siq_message_parent), cardSubmitListener, cardActionListener) }
            else -> EmptyViewHolder(inflater.inflate(LayoutIds.siq_item_empty, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Sets the flag again at bind time, because the first entry can change while a holder is
        // reused.
        messages.getOrNull(position)?.isLastMessage = position == 0
        // The load-more and info holders are matched before the BaseChatViewHolder branch; a
        // holder of none of these types receives no data. The load-more row is given the oldest
        // message, which is the last in the list.
        when (holder) {
            is LoadMoreViewHolder -> holder.bind(messages.last())
            is InfoMessageViewHolder -> holder.bindInfoMessage(chat, messages[position])
            is BaseChatViewHolder -> holder.bindMessage(chat, messages[position])
        }
        // Progress is applied after the full bind, so a file still on its way keeps showing its
        // progress when its row is bound again.
        messages.getOrNull(position)?.let { message -> message.extras?.progress?.let { showProgress(holder, message.id, it) } }
    }

    /** How far a file on its way has come, in its row. */
    private fun showProgress(holder: RecyclerView.ViewHolder, messageId: String, progress: Int) {
        (holder as? FileAttachmentViewHolder)?.updateUploadProgress(messageId, progress)
        (holder as? AudioMessageViewHolder)?.updateUploadProgress(messageId, progress)
    }

    /** A transfer's progress reaches the file's row alone; any other change binds the row anew. */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the last payload is read; the expected shape is a list of Progress, message id and
        // percent, for example [Progress, m7, 40].
        val progress = payloads.lastOrNull() as? List<*>
        // Any other payload, or none at all, leads to a full bind.
        if (progress?.firstOrNull() == ItemType.Progress) {
            // The casts rely on that shape: a String id at index 1 and an Int percent at index 2.
            showProgress(holder, progress[1] as String, progress[2] as Int)
        } else {
            onBindViewHolder(holder, position)
        }
    }

    /** The input cards keep what is typed in them only while they show. */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Each input holder starts watching its field when the row appears, paired with the
        // removal in onViewDetachedFromWindow, so a reused holder does not keep a watcher from its
        // previous row.
        when (holder) {
            is ChatCardInputNameViewHolder -> holder.registerTextWatcher()
            is ChatCardInputPasswordViewHolder -> holder.registerTextWatcher()
            is EmailInputViewHolder -> holder.attachTextWatcher()
            is PhoneInputCardViewHolder -> holder.addTextWatcher()
            is UrlInputCardViewHolder -> holder.addTextWatcher()
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // This list must mirror the one in onViewAttachedToWindow: an input holder added there but
        // left out here would keep its watcher while off screen.
        when (holder) {
            is ChatCardInputNameViewHolder -> holder.unregisterTextWatcher()
            is ChatCardInputPasswordViewHolder -> holder.unregisterTextWatcher()
            is EmailInputViewHolder -> holder.detachTextWatcher()
            is PhoneInputCardViewHolder -> holder.removeTextWatcher()
            is UrlInputCardViewHolder -> holder.removeTextWatcher()
        }
    }

    /**
     * The animations are cancelled only when the typing holder has an animator set, so none keeps
     * running on a holder about to be reused.
     */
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
            // The content argument is used when it is non-null; when both it and the message's
            // content are null, the text is empty.
            textView.text = MarkdownParser.getInstance().parse(content ?: message.content.orEmpty())
            // Left-aligned text takes the operator colour, and any other text takes the visitor
            // colour.
            textView.setTextColor(textView.context.resolveColor(if (isLeftAligned) ColorRes.siq_chat_message_textcolor_operator else ColorRes.siq_chat_message_textcolor_visitor))
            // Runs after the text is set, because Linkify scans the view's current text; only web
            // addresses and email addresses become links.
            Linkify.addLinks(textView, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
        }
    }
}
