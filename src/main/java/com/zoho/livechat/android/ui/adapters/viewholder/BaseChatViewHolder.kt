package com.zoho.livechat.android.ui.adapters.viewholder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.format.DateFormat
import android.text.method.LinkMovementMethod
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.zoho.livechat.android.ColorRes
import com.zoho.livechat.android.DrawableIds
import com.zoho.livechat.android.IdRes
import com.zoho.livechat.android.image.ImageLoader
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer
import com.zoho.livechat.android.StringRes
import com.zoho.livechat.android.ui.listener.CardActionListener
import com.zoho.livechat.android.ui.listener.CardSubmitListener
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.UploadManager
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.salesiqembed.ktx.dp
import com.zoho.salesiqembed.ktx.resolveColor
import com.zoho.salesiqembed.ktx.setRoundedBackground

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The base for chat view holders displaying a [Message] item in a chat
 * list. Declares the view bindings shared by the message items and the
 * common actions over them.
 */
abstract class BaseChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    constructor(itemView: View, cardActionListener: CardActionListener?) : this(itemView) {
        statusFailedListener = cardActionListener
    }

    /** The context used to create the fallback message layout. */
    protected open val context: Context get() = itemView.context

    /** The chat and message the holder is bound to; null until bound. */
    var chat: SalesIQChat? = null
    var message: Message? = null

    /** The message's bubble, which lines up on the sender's side. */
    private var messageParent: ViewGroup? = null

    /** The message the holder is currently bound to, or null when unbound. */
    protected open fun currentItem(): Message? = message

    /** Prepares the message text view: its links can be tapped. */
    protected open fun setupMessageText(textView: TextView) {
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /** The drawable whose alpha is restored when the read animation ends. */
    protected open fun messageReadView(): Drawable? = statusIcon?.drawable

    /** Read animation state, cleared when the read animation ends. */
    protected var readAnimator: Any? = null

    /** Read animation state, cleared when the read animation ends. */
    protected var readIconAnimator: Any? = null

    /** Read animation state, cleared when the read animation ends. */
    protected var readAnimatorSet: Any? = null

    fun setMessageParent(messageParent: ViewGroup?) {
        this.messageParent = messageParent
        messageParent?.setOnLongClickListener(getLongClickListener())
    }

    /** A long press on the message offers the actions it allows (the chat screen's operations sheet). */
    fun getLongClickListener(): View.OnLongClickListener = View.OnLongClickListener {
        currentItem()?.let { statusFailedListener?.onMessageLongClick(it) }
        true
    }

    /** Operators' (and bots') messages line up on the left, the visitor's own on the right. */
    fun isLeftAligned(): Boolean = message?.sender != LiveChatUtil.getAnnonID()

    fun getMessageTextView(): TextView? = messageText

    /** Where a card's reply (a rating, a choice) goes. */
    var submitListener: CardSubmitListener? = null

    /** A feedback card's views: the content it hides, and the icon of its rating in its container. */
    fun getContentLayout(): View = itemView.findViewById<View>(IdRes.siq_content_layout)!!

    fun getRatingIcon(): ImageView = itemView.findViewById<ImageView>(IdRes.siq_rating_icon)!!

    fun getRatingContainer(): View = itemView.findViewById<View>(IdRes.siq_rating_container)!!

    /**
     * Shows the message: its text, its bubble on the sender's side, its time and, for the
     * visitor's own, whether it is sending, sent or failed (a failed one can be tapped to retry).
     */
    open fun bindMessage(chat: SalesIQChat?, message: Message) {
        this.chat = chat
        this.message = message
        applyMessageLayout(message)
        messageText?.let { MessageRenderer.setMessageText(it, message.content, message, isLeftAligned()) }
        senderName?.text = if (isLeftAligned()) message.displayName else null
        updateTimeView(message, false, getTimeView())
        updateMessageStatus(message)
    }

    /** The message's bubble on its sender's side, in its sender's colour. */
    fun applyMessageLayout(message: Message) {
        val left = message.sender != LiveChatUtil.getAnnonID()
        messageParent?.let { parent ->
            (parent.layoutParams as? LinearLayout.LayoutParams)?.gravity = if (left) Gravity.START else Gravity.END
            parent.setRoundedBackground(
                if (left) incomingCornerRadii else outgoingCornerRadii, null,
                context.resolveColor(if (left) ColorRes.siq_chat_message_bubble_color_operator else ColorRes.siq_chat_message_bubble_color_visitor)
            )
        }
    }

    /** The message a file's transfer or resend changed, kept without binding it again. */
    fun updateMessage(message: Message) {
        this.message = message
    }

    fun canUpdateStatus(): Boolean = message != null

    /** Turns the list's scrolling on or off, while a seek bar in the row is dragged. */
    var scrollEnabledCallback: ((Boolean) -> Unit)? = null

    fun getStatusIconView(): ImageView = statusIcon!!

    fun getCommentLayout(): View = itemView.findViewById<View>(IdRes.siq_comment_layout)!!

    fun getCommentTextView(): TextView = itemView.findViewById<TextView>(IdRes.siq_comment_text)!!

    /** Shows the comment sent with a file. */
    fun bindComment(message: Message) {
        getCommentTextView().text = message.comment
        getCommentLayout().visibility = View.VISIBLE
    }

    open fun updateCommentVisibility(message: Message) {
        getCommentLayout().visibility = if (message.hasComment) View.VISIBLE else View.GONE
    }

    /**
     * The action of a file's button: a failed one is sent again, a transfer under way is stopped.
     * onDone gets whether the row is to show the message anew, and the message.
     */
    fun handleAttachmentAction(chat: SalesIQChat?, message: Message?, actionIcon: ImageView?, listener: CardActionListener?, onDone: (Boolean, Message) -> Unit) {
        message ?: return
        when {
            Message.Status.isFailed(message.status) -> listener?.onCardAction(message, bindingAdapterPosition)
            UploadManager.getInstance().isInProgress(message.id) -> UploadManager.getInstance().cancel(message.id)
            else -> return onDone(false, message)
        }
        onDone(true, message)
    }

    /** Fills the view with the colour (a colour resource or theme attribute), its corners rounded by radius px. */
    fun applyRoundedBackground(view: View, radius: Int, color: Int) = view.setRoundedBackground(radius, context.resolveColor(color))

    fun applyBackgroundColor(view: View, color: Int) = view.setBackgroundColor(context.resolveColor(color))

    open fun getTimeView(): TextView? = messageTimeTextView

    open fun getEditedMessageView(): TextView? = messageEdited

    /** Shows when the message was sent, or hides its time. */
    open fun updateTimeView(message: Message, hide: Boolean, timeView: TextView?) {
        timeView?.text = DateFormat.format("HH:mm", message.serverTime)
        timeView?.visibility = if (hide) View.GONE else View.VISIBLE
    }

    fun updateMessageStatus(message: Message) = updateStatusIcon(message, isLeftAligned(), statusIcon)

    /**
     * The visitor's own message shows whether it is sending or sent; a failed one shows the failed
     * icon instead, which can be tapped to send it again. Operators' messages show neither.
     */
    open fun updateStatusIcon(message: Message, isOperatorMessage: Boolean, statusIcon: ImageView?) {
        statusIcon?.visibility = if (isOperatorMessage || message.status == Message.Status.Failure) View.GONE else View.VISIBLE
        statusIcon?.setImageResource(if (message.status == Message.Status.Sent) DrawableIds.siq_message_status_sent else DrawableIds.siq_message_status_sending)
        statusFailedIcon.visibility = if (message.status == Message.Status.Failure) View.VISIBLE else View.GONE
    }

    protected val baseMessageLayout by lazy {
        (itemView.findViewById<ConstraintLayout?>(IdRes.siq_base_message_layout) ?: ConstraintLayout(context))
    }

    /**
     * The click listener is attached only when this view is first read, so the failed icon does
     * nothing if the subclass never reads it. The listener field is read at click time, so a
     * listener set after binding still receives the click.
     */
    protected val statusFailedIcon by lazy {
        itemView.findViewById<ImageView>(IdRes.siq_message_status_failed)!!.apply {
            setOnClickListener { statusFailedListener?.onCardAction(currentItem(), bindingAdapterPosition) }
        }
    }

    /**
     * setupMessageText runs once, on first read, not on every bind. The value is null when the
     * layout has no message text view.
     */
    protected val messageText by lazy {
        (itemView.findViewById<TextView?>(IdRes.siq_message_text))?.apply {
            setupMessageText(this)
        }
    }

    protected val timeGroup by lazy {
        itemView.findViewById<Group?>(IdRes.time_group)
    }

    protected val timeMiddleText by lazy {
        itemView.findViewById<MobilistenTextView?>(IdRes.siq_time_middle_layout_textview)
    }

    protected val timeMiddleLineView by lazy {
        itemView.findViewById<View?>(IdRes.siq_time_middle_layout_lineView)
    }

    protected val messageTimeTextView by lazy {
        itemView.findViewById<TextView?>(IdRes.siq_message_time_text_view)
    }

    protected val statusIcon by lazy {
        itemView.findViewById<ImageView?>(IdRes.siq_message_status_icon)
    }

    protected val senderAvatar by lazy {
        itemView.findViewById<ImageView?>(IdRes.siq_sender_avatar)
    }

    protected val messageEdited by lazy {
        itemView.findViewById<TextView?>(IdRes.siq_message_edited)
    }

    protected val senderName by lazy {
        itemView.findViewById<MobilistenTextView?>(IdRes.siq_sender_name)
    }

    /** What a long press on the message does; none unless set. */
    var onLongClickListener: View.OnLongClickListener? = null

    /** Where the chat hands a card's submitted answer. */
    var cardSubmitListener: CardSubmitListener? = null

    /** The message's bubble, else its whole row. */
    fun getMessageView(): View = messageParent ?: itemView

    /** A card's horizontal list of items. */
    val cardsList by lazy {
        itemView.findViewById<RecyclerView>(IdRes.siq_chat_card_list)!!
    }

    /** The widest that a message's content shows: four fifths of the screen. */
    fun getMaxContentWidth(): Int = itemView.resources.displayMetrics.widthPixels * 4 / 5

    /** The padding around a message's content, on both sides together. */
    fun getContentPadding(): Int = 24.dp

    /** The space before a card list's first item, in line with the message's text. */
    fun getStartSpacing(): Int = 12.dp

    protected val skipView by lazy {
        itemView.findViewById<RelativeLayout>(IdRes.siq_skip_view)
    }
    protected val skipParent by lazy {
        itemView.findViewById<LinearLayout>(IdRes.siq_skip_parent)
    }

    /**
     * Each value is converted from dp once per process, using the screen density at its first
     * read. At density 2.0, for example, incomingCornerRadius is 20px and outgoingCornerRadius is
     * 24px.
     */
    companion object {
        private val dp8: Int by lazy { 8.dp }
        private val dp10: Int by lazy { 10.dp }
        private val dp12: Int by lazy { 12.dp }
        private val dp16: Int by lazy { 16.dp }
        private val dp20: Int by lazy { 20.dp }

        private val incomingCornerRadius: Float by lazy { dp10.toFloat() }
        private val outgoingCornerRadius: Float by lazy { dp12.toFloat() }
        private val dp20Float: Float by lazy { dp20.toFloat() }

        /** The option chips: their corners, margins around their text, and the space below them. */
        @JvmStatic
        fun getOptionCornerRadius(): Float = dp20Float

        @JvmStatic
        fun getOptionHorizontalMargin(): Int = dp16

        @JvmStatic
        fun getOptionVerticalMargin(): Int = dp8

        @JvmStatic
        fun getOptionsBottomPadding(): Int = dp10

        @JvmStatic
        fun getCardImageRadius(): Float = dp12.toFloat()

        /** A dialog button's padding around its text. */
        @JvmStatic
        fun getHorizontalPadding(): Int = dp16

        @JvmStatic
        fun getVerticalPadding(): Int = dp8

        /** The corner radius of a card's parts, such as the rounded bottom of its button. */
        @JvmStatic
        fun getCornerRadius(): Float = incomingCornerRadius

        /** A file's own background: its top corners rounded. */
        @JvmStatic
        fun getCornerRadii(): FloatArray = incomingCornerRadii

        @JvmStatic
        fun getCommentTopMargin(): Int = dp8

        @JvmStatic
        fun getBubblePadding(): Int = dp10

        /** The narrowest a file's bubble is, however short its name. */
        @JvmStatic
        fun getMinMessageWidth(): Int = 200.dp

        @JvmStatic
        fun getLocationImageRadius(): Float = incomingCornerRadius

        @JvmStatic
        fun getDefaultMargin(): Int = dp8

        /** The size of a star when a rating card offers 9 or 10. */
        @JvmStatic
        fun getCompactStarSize(): Int = dp20

        // Only the top corners are rounded
        private val outgoingCornerRadii: FloatArray by lazy {
            floatArrayOf(
                outgoingCornerRadius,
                outgoingCornerRadius,
                outgoingCornerRadius,
                outgoingCornerRadius,
                0f, 0f, 0f, 0f
            )
        }

        private val incomingCornerRadii: FloatArray by lazy {
            floatArrayOf(
                incomingCornerRadius,
                incomingCornerRadius,
                incomingCornerRadius,
                incomingCornerRadius,
                0f, 0f, 0f, 0f
            )
        }
    }

    var statusFailedListener: CardActionListener? = null

    /** Tells the visitor to pick at least that many. */
    fun showMinimumSelectionError(minimumSelection: Int) {
        Toast.makeText(context, context.getString(StringRes.minimum_selections_are_required, minimumSelection), Toast.LENGTH_SHORT).show()
    }

    /**
     * Every item except the first gets a 4dp gap on its start side. The last item also gets 16dp
     * on its end side. In RTL the left and right sides are swapped. A single item gets only the
     * 16dp end padding, since it is both first and last.
     */
    class MessageItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val spacing = 4.dp
            val position = parent.getChildAdapterPosition(view)
            if (position != 0) {
                if (MobilistenUtil.isRtl()) outRect.right = spacing else outRect.left = spacing
            }
            if (position == state.itemCount - 1) {
                if (MobilistenUtil.isRtl()) outRect.left = 16.dp else outRect.right = 16.dp
            }
        }
    }

    /**
     * When the read animation ends, the drawable returns to full opacity (alpha 255). The animator
     * fields are cleared so no finished animation stays referenced.
     */
    private inner class MessageReadAnimatorListener(private val imageView: ImageView?) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            messageReadView()?.alpha = 255
            imageView?.contentDescription = "Message read"
            readAnimator = null
            readIconAnimator = null
            readAnimatorSet = null
        }
    }

    private inner class BlurImageLoader(
        private val extras: Message.Extras?,
        private val attachment: Message.Attachment,
        private val imageView: ImageView
    ) {
        /**
         * A local file is preferred only if it still exists on disk. Otherwise the Base64 blur
         * preview is decoded. With neither, the image is cleared and nothing is loaded. Only the
         * final load is switched to the main dispatcher.
         */
        suspend fun load() {
            val image: Any? = when {
                extras?.localFilePath?.takeIf { File(it).exists() } != null -> File(extras.localFilePath)
                attachment.blurImage != null -> Base64.decode(attachment.blurImage, Base64.DEFAULT)
                else -> {
                    imageView.setImageDrawable(null)
                    null
                }
            }
            image?.let {
                withContext(Dispatchers.Main) {
                    ImageLoader.load(imageView, it)
                }
            }
        }
    }
}
