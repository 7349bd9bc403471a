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
import com.zoho.livechat.android.ui.listener.CardActionListener
import com.zoho.livechat.android.ui.listener.CardSubmitListener
import com.zoho.livechat.android.utils.LiveChatUtil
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
    }

    /** Operators' (and bots') messages line up on the left, the visitor's own on the right. */
    fun isLeftAligned(): Boolean = message?.sender != LiveChatUtil.getAnnonID()

    fun getMessageTextView(): TextView? = messageText

    /**
     * Shows the message: its text, its bubble on the sender's side, its time and, for the
     * visitor's own, whether it is sending, sent or failed (a failed one can be tapped to retry).
     */
    open fun bindMessage(chat: SalesIQChat?, message: Message) {
        this.chat = chat
        this.message = message
        val left = isLeftAligned()
        messageParent?.let { parent ->
            (parent.layoutParams as? LinearLayout.LayoutParams)?.gravity = if (left) Gravity.START else Gravity.END
            parent.setRoundedBackground(
                if (left) incomingCornerRadii else outgoingCornerRadii, null,
                context.resolveColor(if (left) ColorRes.siq_chat_message_bubble_color_operator else ColorRes.siq_chat_message_bubble_color_visitor)
            )
        }
        messageText?.let { MessageRenderer.setMessageText(it, message.content, message, left) }
        senderName?.text = if (left) message.displayName else null
        updateTimeView(message, false, getTimeView())
        updateMessageStatus(message)
    }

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

    /** The narrowest that a card's bubble shows. */
    fun getMinMessageWidth(): Int = 200.dp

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

        /** The corner radius of a card's parts. */
        @JvmStatic
        fun getCornerRadius(): Float = incomingCornerRadius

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
