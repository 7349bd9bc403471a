/*
 * Runs the chat screen: it shows one chat's messages, sends what the visitor writes, and handles
 * replies, edits, attachments and countdown bars. onCreate reads the chat id, conversation id and
 * message to highlight from the arguments. onViewCreated then builds the view holder and
 * MessageRenderer, resolves the stored chat, starts the view model's first transcript sync, and
 * collects three view model flows and the "receivelivechat" broadcasts until onDestroyView.
 * currentChat, chatId and ackKey are shared by every send and sync call, and most methods use
 * chatViewHolder, so they must not run before onViewCreated has assigned it. Reply and edit state
 * lives both in the view model and in editReplyMessage, which the collapse animation clears.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.IdRes
import com.zoho.livechat.android.LayoutIds
import com.zoho.livechat.android.StringRes
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.config.ChatState
import com.zoho.livechat.android.api.VisitorFormFetcher
import com.zoho.livechat.android.models.VisitorForm
import com.zoho.livechat.android.modules.common.ui.dialogs.DialogUtils
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.lifecycle.ActivityLifecycleTracker
import com.zoho.livechat.android.modules.conversations.ui.utils.ChatWaitingTimerManager
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageOperationBottomSheet
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageOperationBottomSheet.MessageOperationData
import com.zoho.livechat.android.modules.messages.ui.helpers.DragElevationCallback
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.ui.ListenerCountDownTimer
import com.zoho.livechat.android.ui.adapters.viewholder.BaseChatViewHolder
import com.zoho.livechat.android.ui.listener.CardActionListener
import com.zoho.livechat.android.ui.listener.CardSubmitListener
import androidx.core.content.FileProvider
import com.zoho.livechat.android.ui.listener.CountDownListener
import com.zoho.livechat.android.utils.FileNameUtil
import com.zoho.livechat.android.utils.FormDataStore
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ktx.orFalse
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.UUID
import kotlinx.coroutines.withContext

/**
 * The chat screen: the messages of one chat (the chat id, or the conversation id of a chat not
 * yet assigned, in its arguments) and the composer that sends the visitor's text. It follows the
 * SDK's "receivelivechat" broadcasts while its view is shown.
 */
class ChatMessagesFragment : Fragment(), CardActionListener, CardSubmitListener {

    /** The chat shown. */
    @JvmField
    var currentChat: SalesIQChat? = null

    /** The chat id (chid) this screen shows; null for a chat not yet assigned. */
    @JvmField
    var chatId: String? = null

    /** The conversation id of the chat, which keys it before it has a chat id. */
    var ackKey: String? = null

    /**
     * Scoped to this fragment and built with the factory that ChatViewModelFactoryProducer
     * supplies; chatViewModel below returns this same instance.
     */
    internal val viewModel: ChatViewModel by viewModels(factoryProducer = ChatViewModelFactoryProducer)
    internal val chatViewModel: ChatViewModel get() = viewModel

    /**
     * Assigned only in onViewCreated, so reading it earlier throws
     * UninitializedPropertyAccessException; it stays assigned after the view is destroyed, which
     * is why viewHolder checks view first.
     */
    lateinit var chatViewHolder: ChatViewHolder

    /** The view holder while the view exists. */
    val viewHolder: ChatViewHolder? get() = if (view != null) chatViewHolder else null

    /**
     * Null until onViewCreated; every use goes through ?., so calls made before then do nothing.
     */
    var chatAdapter: MessageRenderer? = null

    /**
     * startChatTimer and startWaitingTimer each cancel the previous timer before replacing it, and
     * onDestroyView cancels all three so that no tick writes to a destroyed view.
     */
    var timer: CountDownTimer? = null
    var waitingTimer: CountDownTimer? = null
    var queueTimer: CountDownTimer? = null
    var sendJob: Job? = null

    /**
     * Looked up in the host activity on each read; it is null while the fragment is detached or
     * when the activity has no such view.
     */
    val toolbar: Toolbar? get() = activity?.findViewById(IdRes.siq_chat_toolbar)
    val actionBar: ActionBar? get() = (activity as? AppCompatActivity)?.supportActionBar

    /**
     * Set through setWmsConnected.
     */
    private var isWmsConnected = false
    /**
     * The message last passed to setLastMessage; while it is null, setLastMessage never shows
     * feedback, so the first message after opening never does.
     */
    private var lastMessage: Message? = null
    /**
     * Comes from the "message_id" argument and is cleared once scrollToMessage finds the row,
     * after which getHighlightedMessage returns null.
     */
    private var highlightedMessageId: String? = null
    /**
     * The message the reply/edit panel is open for, or null when the panel is closed;
     * collapseEditReplyLayout does nothing while it is null.
     */
    private var editReplyMessage: Message? = null

    /** Sets the screen's header from the messages its list holds. */
    inner class MessagesHelper {
        /** The chat toolbar's title: the operator's (or bot's) name who last wrote, else the chat's own. */
        fun updateChatHeader(recyclerView: RecyclerView) {
            // Takes the first message in the adapter's list that was not sent by the visitor's id
            // (getAnnonID) and has a display name. For example, the list [visitor, "Operator A"]
            // gives "Operator A"; with no adapter or no such message, the siq_chat_title string is
            // used.
            val messages = (recyclerView.adapter as? MessageRenderer)?.getMessages()
            val name = messages?.firstOrNull { it.sender != LiveChatUtil.getAnnonID() && it.displayName != null }?.displayName
            toolbar?.title = name ?: getString(StringRes.siq_chat_title)
        }
    }

    /**
     * A single instance; being an inner class lets it reach this fragment's toolbar and resources.
     */
    val messagesHelper = MessagesHelper()

    /**
     * Each broadcast is handled in the view lifecycle's scope, so handling is cancelled with the
     * view. It must only arrive between registration in onViewCreated and unregistration in
     * onDestroyView, because viewLifecycleOwner throws outside that window.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            viewLifecycleOwner.lifecycleScope.launch { ChatBroadcastHandler(intent, this@ChatMessagesFragment).handle() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any of the three arguments may be absent and then stays null; onViewCreated later
        // replaces chatId and ackKey from the stored chat when one is found.
        chatId = arguments?.getString("chid")
        ackKey = arguments?.getString("conversation_id")
        highlightedMessageId = arguments?.getString("message_id")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutIds.siq_fragment_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The holder and adapter are created first because setCurrentChat's follow-ups,
        // updateChatUi and refreshNetworkStatus all read chatViewHolder or chatAdapter.
        chatViewHolder = ChatViewHolder(view)
        val adapter = MessageRenderer(this)
        chatAdapter = adapter
        // reverseLayout is true, so adapter position 0 sits at the bottom and the list opens
        // there.
        chatViewHolder.chatMessagesRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
        chatViewHolder.chatMessagesRecyclerView.adapter = adapter
        // The first read of the lazy replySwipe builds the helper here, after swipeToReply
        // (declared below it) has been initialized.
        replySwipe.attachToRecyclerView(chatViewHolder.chatMessagesRecyclerView)
        chatViewHolder.sendLayout.setOnClickListener { sendMessage() }
        chatViewHolder.actionButton.setOnClickListener {
            // The permission is only requested when file sharing is enabled; request code 301
            // comes back through onRequestPermissionsResult to AttachmentPermissionTask.
            if (FileSharingEnabledCheck()) requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 301)
        }

        // The stored chat is looked up by chat id first, then by conversation id; when both miss,
        // currentChat stays null and the initial sync below is skipped.
        setCurrentChat(LiveChatUtil.getChat(chatId) ?: LiveChatUtil.getChatFromConvID(ackKey))
        // The stored chat's chid and convID take over; a null convID keeps the conversation id
        // from the arguments.
        currentChat?.let {
            updateChatId(it.chid)
            ackKey = it.convID ?: ackKey
        }
        LiveChatUtil.setCurrentChatID(chatId)
        viewModel.setAndRefreshCurrentConversationData(ackKey, chatId)
        currentChat?.let {
            // Only a chat found in storage gets the initial transcript sync, tagged with the
            // Initial caller type.
            viewModel.syncMessagesTranscript(
                ackKey, it.visitorid, it.chid, it.rchatid, it.status == 7, true, SyncMessagesTranscriptUseCase.SyncTranscriptCallerType.Initial
            )
        }
        updateChatUi()
        refreshNetworkStatus()

        // This receiver is registered with LocalBroadcastManager, so it only hears
        // "receivelivechat" intents sent inside this app's process.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, IntentFilter("receivelivechat"))
        // All three collectors run in the view lifecycle's scope and stop when the view is
        // destroyed; a null message list reaches invokeForMessages as null, and otherwise null
        // entries are dropped.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.messagesStateFlow.collect { invokeForMessages(it?.filterNotNull(), this@ChatMessagesFragment) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.messagesSyncDataStateFlow.collect { invokeForSync(it, this@ChatMessagesFragment) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Each message becomes its id paired with extras.progress, using 0 when extras or
            // progress is missing.
            viewModel.messageDataTransferProgressStateFlow.collect { messages ->
                invokeForProgress(messages.map { MessageProgress(it.id, it.extras?.progress ?: 0) }, this@ChatMessagesFragment)
            }
        }
    }

    override fun onDestroyView() {
        // This runs before super.onDestroyView while the fragment is still attached, so
        // requireContext does not throw here.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        timer?.cancel()
        waitingTimer?.cancel()
        queueTimer?.cancel()
        super.onDestroyView()
    }

    fun setCurrentChat(chat: SalesIQChat?) {
        currentChat = chat
    }

    /**
     * getCurrentChat, currentChat() and getChat() all return the same field, and getChatId and
     * chatIdOf both return chatId.
     */
    fun getCurrentChat(): SalesIQChat? = currentChat

    fun currentChat(): SalesIQChat? = currentChat

    fun getChatId(): String? = chatId

    fun chatIdOf(): String? = chatId

    /**
     * Prefers the stored chat's convID and falls back to ackKey, which is the conversation id from
     * the arguments or a triggered chat.
     */
    fun convIdOf(): String? = currentChat?.convID ?: ackKey

    fun updateChatId(chid: String?) {
        chatId = chid
    }

    fun getMessageRenderer(): MessageRenderer? = chatAdapter

    /** Sends what the visitor typed, and empties the composer. */
    private fun sendMessage() {
        // The text is trimmed, so whitespace alone counts as empty: nothing is sent and the
        // composer keeps what was typed; with no chat, nothing is sent either.
        val text = chatViewHolder.msgInput.text.toString().trim()
        val chat = currentChat ?: return
        if (text.isEmpty()) return
        // A fresh random UUID gives every send its own messageUID; the conversation id falls back
        // to ackKey when the chat has no convID.
        viewModel.sendMessage(chat.convID ?: ackKey, chat.chid, chat.visitorid, text, messageUID = UUID.randomUUID().toString())
        setInputText(chatViewHolder.msgInput, "")
        // Position 1 keeps the composer focused; when no reply/edit panel is open, this call does
        // nothing.
        collapseEditReplyLayout(1)
    }

    /**
     * Closes the reply/edit panel: its height goes down to nothing, then it hides. Position 0 (its
     * close button) also clears the composer's focus; 1 (a send) leaves the visitor typing.
     */
    private fun collapseEditReplyLayout(position: Int) {
        // The field is cleared before the animation starts, so a second call made during the
        // collapse returns at once instead of animating again.
        val message = editReplyMessage ?: return
        editReplyMessage = null
        val layout = chatViewHolder.editReplyLayout
        // Animates from the panel's current height to 0, for example 120, 119 … 0, setting
        // layoutParams.height and requesting a layout on each frame; the listener receives the
        // panel, the position, this fragment, the message and the holder.
        ValueAnimator.ofInt(layout.height, 0).apply {
            addUpdateListener {
                layout.layoutParams.height = it.animatedValue as Int
                layout.requestLayout()
            }
            addListener(LayoutCollapseAnimatorListener(layout, position, this@ChatMessagesFragment, message, chatViewHolder))
            start()
        }
    }

    private val replySwipe: ItemTouchHelper by lazy { ItemTouchHelper(swipeToReply) }

    /** A message row swiped to the end is replied to; it is raised while dragged and set back after. */
    private val swipeToReply = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.END) {
        private val dragUi = DragElevationCallback()

        // A row that is not a BaseChatViewHolder, or whose message has no uniqueID, gets no swipe
        // direction and cannot be swiped.
        override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            if ((viewHolder as? BaseChatViewHolder)?.message?.uniqueID != null) ItemTouchHelper.END else 0

        // Rows are never reordered by dragging.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // The cast holds because getSwipeDirs only allows swiping on BaseChatViewHolder rows.
            ReplyHandler(this@ChatMessagesFragment)((viewHolder as BaseChatViewHolder).message)
            // Attached again, the helper lets go of the row, which comes back to its place
            replySwipe.attachToRecyclerView(null)
            replySwipe.attachToRecyclerView(chatViewHolder.chatMessagesRecyclerView)
        }

        // Drawing during the swipe and resetting the row afterwards are both left to
        // DragElevationCallback.
        override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) =
            dragUi.onDraw(c, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive)

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) = dragUi.clearView(viewHolder.itemView)
    }

    /** Offers the actions the message allows, those the portal enables, in the operations sheet. */
    override fun onMessageLongClick(message: Message) {
        // The sheet gets the chat and message plus three flags from isActionEnabled (edit, delete,
        // reply), with MessageActionHandler receiving the choice.
        MessageOperationBottomSheet(MessageActionHandler(this)).apply {
            chat = currentChat
            this.message = message
        }.showOperations(
            childFragmentManager, "message_operations", viewModel.isActionEnabled(MessageAction.Edit),
            viewModel.isActionEnabled(MessageAction.Delete), viewModel.isActionEnabled(MessageAction.Reply)
        )
    }

    /**
     * Replies to the message, or edits it: the composer shows which above it (and takes the text
     * to edit) until it is sent or closed.
     */
    internal fun applyMessageOperation(data: MessageOperationData) {
        // Without a message nothing happens. Edit keeps the message and its original content in
        // the view model and puts the content in the composer; any other action stores the
        // message's uniqueID as the reply target.
        val message = data.message ?: return
        if (data.messageAction == MessageAction.Edit) {
            viewModel.currentEditMessage.value = message
            viewModel.originalMessageContent.value = message.content
            setInputText(chatViewHolder.msgInput, message.content.orEmpty())
        } else {
            viewModel.replyMessageUId.value = message.uniqueID
        }
        chatViewHolder.editOrReplyTitleText.setText(data.messageOperationStringResourceId)
        // The preview shows the message content, or its comment when the content is null.
        chatViewHolder.editOrReplyMessageSubText.text = message.content ?: message.comment
        chatViewHolder.editReplyLayout.visibility = View.VISIBLE
        editReplyMessage = message
        // Closing an edit empties the composer; either way the view model's action state is reset
        // and the panel collapses with position 0.
        chatViewHolder.editOrReplyClose.setOnClickListener {
            if (data.messageAction == MessageAction.Edit) setInputText(chatViewHolder.msgInput, "")
            viewModel.resetMessageActionState()
            collapseEditReplyLayout(0)
        }
    }

    fun retryMessage(message: Message) = viewModel.retrySendingMessage(message)

    /** 301: the file picker opens; 302: the camera, once its permission is granted. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The request code alone is passed on; the permissions and grant results are not.
        AttachmentPermissionTask(requestCode, this).invoke()
    }

    fun getChat(): SalesIQChat? = currentChat

    /** The visitor rated the chat (a feedback message): they are asked what they think, unless it is too late. */
    fun showFeedback(message: Message) {
        // Runs in the fragment's lifecycle scope rather than the view's, so it is not cancelled
        // when only the view is destroyed.
        lifecycleScope.launch { ShowFeedbackTask(message, this@ChatMessagesFragment)() }
    }

    /** The SDK's logs show in the request-log dialog, which sends them as a file message. */
    override fun onRequestLogClick() = SendLogDialogTask(this, LiveChatUtil.getLogs()).invoke()

    /** The chat shown (when there is one) is read: its unread count goes back to 0. */
    override fun onResume() {
        super.onResume()
        // Runs only when a chat is shown, in the fragment's lifecycle scope.
        if (currentChat != null) lifecycleScope.launch { UpdateUnreadCountTask(Ref.ObjectRef(), this@ChatMessagesFragment)() }
    }

    fun openCamera() {
        // Without EXTRA_OUTPUT the camera returns only a small bitmap in the "data" extra, which
        // onActivityResult reads; request code 302 identifies the result.
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 302)
    }

    /** The camera's picture is sent as an image attachment. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code, a cancelled capture, or no bitmap leaves the chat unchanged.
        val picture = data?.extras?.get("data") as? Bitmap
        if (requestCode != 302 || resultCode != Activity.RESULT_OK || picture == null) return
        sendPicture(picture, "camera.jpg", Bitmap.CompressFormat.JPEG, "image/jpeg")
    }

    /** The picture is cached under that name and sent as the visitor's image. */
    private fun sendPicture(picture: Bitmap, name: String, format: Bitmap.CompressFormat, mimeType: String) {
        // One timestamp names the cached file and is also passed as the attachment's time.
        val time = ChatState.getCurrentTime()
        val file = File(requireContext().cacheDir, FileNameUtil.getFileName(name, time))
        // Written at quality 90 on the calling thread, and use closes the stream; PNG ignores the
        // quality value.
        file.outputStream().use { picture.compress(format, 90, it) }
        // The upload runs on the IO dispatcher in the view lifecycle's scope, so it is cancelled
        // if the view goes away.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            sendAttachment(file, time, null, file.name, file.length(), mimeType, this@ChatMessagesFragment, false)
        }
    }

    /** A file picked (the picker answers the activity) is sent as an attachment of its type. */
    fun onAttachmentPicked(uri: Uri) {
        val resolver = requireContext().contentResolver
        // A content provider tells the file's name and size; a plain file has its own
        val (name, size) = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) to it.getLong(1) else null }
            ?: File(uri.path.orEmpty()).let { it.name to it.length() }
        // Uses the resolver's MIME type, else the type for the name's extension; it is null when
        // neither is known.
        val type = resolver.getType(uri) ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name))
        // The stream is opened on the main thread before switching to IO and may be null.
        val stream = resolver.openInputStream(uri)
        val chat = currentChat
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // For a chat with no rchatid, the file is cached under the current time and then
            // uploaded on the main thread as a message whose id is that time; if the cache write
            // returns null, nothing is sent.
            if (chat != null && chat.rchatid == null) {
                // A chat not open yet opens with its first file, uploaded on its own
                val time = ChatState.getCurrentTime()
                val file = attachmentCacheWriter(stream!!, name, time) ?: return@launch
                withContext(Dispatchers.Main) { UploadAction(this@ChatMessagesFragment, Message(time.toString(), chat.chid, content = file.path)).invoke() }
            } else {
                // Otherwise the stream is sent with the resolved name, size and type; the file and
                // time are left null.
                sendAttachment(null, null, stream, name, size, type, this@ChatMessagesFragment, false)
            }
        }
    }

    /** A file that could not be sent: the server's reason shows. */
    fun showSendError(message: String?, code: Int) {
        // May be called from a background thread, so the toast is posted to the UI thread; with no
        // message, the upload-failed string is formatted with the code.
        activity?.runOnUiThread { Toast.makeText(requireContext(), message ?: getString(StringRes.mobilisten_attachment_upload_failed, code), Toast.LENGTH_SHORT).show() }
    }

    fun onLargeFileSelected(isVoiceNote: Boolean) {
        Toast.makeText(requireContext(), StringRes.mobilisten_attachment_size_exceeded, Toast.LENGTH_SHORT).show()
    }

    fun clearComposerFocus() {
        // Hides the keyboard as well as clearing focus.
        chatViewHolder.msgInput.clearFocus()
        LiveChatUtil.hideKeyboard(chatViewHolder.msgInput)
    }

    fun setInputText(editText: EditText, text: String) {
        editText.setText(text)
    }

    /** The composer takes text while the chat is open; a closed chat (status 4) takes none. */
    fun refreshChatState() {
        // Only status 4 counts as closed; a null chat leaves the composer shown and enabled.
        val closed = currentChat?.status == 4
        chatViewHolder.bottomLayout.visibility = if (closed) View.GONE else View.VISIBLE
        chatViewHolder.msgInput.isEnabled = !closed
    }

    fun refreshNetworkStatus() {
        // Reads connectivity at the moment of the call; nothing here updates it later.
        chatViewHolder.noInternetLayout.visibility = if (ChatConfig.isInternetAvailable()) View.GONE else View.VISIBLE
    }

    /** The app's status (its operators online or not) decides what the chat takes. */
    fun handleAppStatus() = refreshChatState()

    /** A picture of the host app's screen under the chat is sent as the visitor's image; with none, nothing. */
    fun checkAndShareScreenshot() {
        // Uses the decor view of the activity under the chat; with no activity or a zero-size view
        // it returns, because Bitmap.createBitmap throws on a zero width or height.
        val screen = ActivityLifecycleTracker.getInstance().getPreviousActivity()?.window?.decorView?.takeIf { it.width > 0 && it.height > 0 } ?: return
        // A full-size ARGB_8888 copy of the screen is drawn through a Canvas and sent as PNG.
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        sendPicture(picture, "screenshot.png", Bitmap.CompressFormat.PNG, "image/png")
    }

    /** The title follows the messages the list holds (ChatHeaderUpdater), while the view exists. */
    fun updateTitle() {
        // ChatHeaderUpdater touches views, so it runs only while the view exists.
        if (view != null) ChatHeaderUpdater(this)()
    }

    /** The chat ends endTime seconds after startTime: the time left shows on the timer bar. */
    fun startChatTimer(startTime: Long, endTime: Int) {
        // Cancelling first means two timers never write the clock at once.
        timer?.cancel()
        timer = countDown(LiveChatUtil.getTimeRemaining(startTime, endTime))
    }

    /**
     * The visitor waits waitingTime seconds from startTime for an operator: the time left shows on
     * the timer bar, and the visitor's session ends when it runs out (ChatWaitingTimerManager).
     */
    fun startWaitingTimer(startTime: Long, waitingTime: Long) {
        waitingTimer?.cancel()
        // waitingTime is narrowed to Int for getTimeRemaining; the waiting-timer manager is
        // started with the current chat.
        waitingTimer = countDown(LiveChatUtil.getTimeRemaining(startTime, waitingTime.toInt()))
        ChatWaitingTimerManager.startWaitingTimer(currentChat)
    }

    /**
     * Shows the timer bar, writes the starting time, and ticks every second. The duration is
     * computed as seconds * 1000L in Long so it cannot overflow Int; for example, 90 starts at
     * "01:30", and the bar hides at the end.
     */
    private fun countDown(seconds: Int): CountDownTimer {
        val clock = chatViewHolder.timerClockText
        chatViewHolder.timerLayout.visibility = View.VISIBLE
        clock.text = formatTime(seconds)
        return ListenerCountDownTimer(seconds * 1000L, 1000).apply {
            addListener(object : CountDownListener {
                override fun onTick(secondsLeft: Int) {
                    clock.text = formatTime(secondsLeft)
                }

                override fun onFinish() {
                    chatViewHolder.timerLayout.visibility = View.GONE
                }
            })
            start()
        }
    }

    /**
     * Negative values show as 00:00; 125 gives "02:05", and 6000 gives "100:00" because %02d only
     * pads.
     */
    private fun formatTime(seconds: Int) = String.format("%02d:%02d", seconds.coerceAtLeast(0) / 60, seconds.coerceAtLeast(0) % 60)

    fun updateChatUi() {
        // The chat is bound to the adapter first, then the composer state and the title follow it.
        chatAdapter?.bindChat(currentChat)
        refreshChatState()
        updateTitle()
    }

    fun onChatEnded() {
        // Only hides the bottom layout; the input's enabled state is unchanged.
        chatViewHolder.bottomLayout.visibility = View.GONE
    }

    fun showConnectedToBanner(show: Boolean, attenderName: String?) {
        // A null attender name leaves the banner's previous text.
        chatViewHolder.connectedToBanner.visibility = if (show) View.VISIBLE else View.GONE
        attenderName?.let { chatViewHolder.setConnectedToText(Message.Sender(it)) }
    }

    /** A triggered chat waits for its bot: the composer takes nothing until it resumes. */
    fun restoreWaitingChat() {
        // The file button is dimmed to 0.38 alpha, and the text input is disabled.
        chatViewHolder.msgInput.isEnabled = false
        chatViewHolder.textFileInput.alpha = 0.38f
    }

    /** Shows the triggered chat of that conversation id. */
    fun handleTriggeredChat(ackKey: String?) {
        // An unknown conversation id changes nothing; otherwise the id, chat, chat id, view model
        // data and UI are all switched to that chat.
        val chat = LiveChatUtil.getChatFromConvID(ackKey) ?: return
        this.ackKey = ackKey
        setCurrentChat(chat)
        updateChatId(chat.chid)
        viewModel.setAndRefreshCurrentConversationData(ackKey, chat.chid)
        updateChatUi()
    }

    fun setWmsConnected(connected: Boolean) {
        isWmsConnected = connected
    }

    /** The no-internet bar shows its spinner until the connection is back. */
    fun resetConnectionState() {
        chatViewHolder.noInternetProgressBar.visibility = View.VISIBLE
    }

    fun renderMessages(messages: List<Message?>) {
        // The list is updated first so that refreshMessageList sees the new size.
        updateMessages(messages)
        refreshMessageList()
    }

    fun updateMessages(messages: List<Message?>) {
        // Nulls are dropped and the list is sorted with ServerTimeComparator before the adapter
        // gets it; the title is recomputed because it depends on the list.
        chatAdapter?.setMessages(messages.filterNotNull().sortedWith(ServerTimeComparator()))
        updateTitle()
    }

    /** The load-more row shows while older messages are left on the server. */
    fun refreshMessageList() {
        // The load-more row shows only if not all messages have come from the top and the list is
        // not empty; a null flag counts as false, so three messages with no flag show the row.
        chatViewHolder.messagesProgress.visibility = View.GONE
        val allReceived = viewModel.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop.orFalse()
        chatAdapter?.setHasMoreAtTop(!allReceived && chatAdapter?.getMessages()?.isNotEmpty() == true)
    }

    /** The newest message; a rating of the visitor's that comes after the newest the open chat showed asks them what they think. */
    fun setLastMessage(message: Message) {
        // All five conditions must hold: the initial transcript is done, an earlier message was
        // seen, the id differs from it, the type is Feedback, and a rating is present.
        if (viewModel.isInitialTranscriptCallCompleted && lastMessage != null && message.id != lastMessage?.id && message.messageType == Message.MessageType.Feedback && message.attachment?.rating != null) {
            showFeedback(message)
        }
        lastMessage = message
    }

    /** The message the screen was opened at, while it is not yet shown. */
    fun getHighlightedMessage(): Message? =
        highlightedMessageId?.let { id -> chatAdapter?.getMessages()?.find { it.id == id } }

    fun scrollToMessage(message: Message, smooth: Boolean) {
        // positionOf is -1, or the adapter is null, when the message is not in the list; the
        // highlight id is cleared only on success, so a later call can still scroll to it.
        val position = chatAdapter?.positionOf(message.id) ?: -1
        if (position == -1) return
        highlightedMessageId = null
        if (smooth) chatViewHolder.chatMessagesRecyclerView.smoothScrollToPosition(position)
        else chatViewHolder.chatMessagesRecyclerView.scrollToPosition(position)
    }

    fun showConversationUnavailableDialog(
        message: String,
        positiveButtonText: String,
        onPositive: (DialogInterface, Int) -> Unit,
        onDismiss: (DialogInterface) -> Unit
    ) {
        // The caller supplies the text and both actions; the dialog is built and shown at once.
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(positiveButtonText, onPositive)
            .setOnDismissListener(onDismiss)
            .show()
    }

    /** A failed message's icon was tapped: it is sent again. */
    override fun onCardAction(message: Message?, position: Int) {
        // A null message is ignored, and the position is not used.
        message?.let { viewModel.retrySendingMessage(it) }
    }

    /** Fetches the messages older than the oldest shown. */
    override fun onLoadMoreClick(message: Message) {
        // Needs a chat with a convID. The sync is anchored at the message's uniqueID, else its id,
        // and fetches upward; on failure, RetryLoadAction gets the current list size.
        val chat = currentChat ?: return
        val conversationId = chat.convID ?: return
        viewModel.syncMessagesTranscript(
            message.uniqueID ?: message.id, conversationId, chat.chid, chat.chid,
            transcriptPosition = SyncMessagesTranscriptUseCase.Position.Top
        ) { if (!it) RetryLoadAction(chatAdapter?.getMessages()?.size ?: 0, this)() }
    }

    /** The load-more row at that position is bound again: its text shows, and a tap fetches again. */
    fun retryLoad(index: Int) {
        // Rebinding the row through notifyItemChanged is what restores its tap to fetch again.
        chatAdapter?.notifyItemChanged(index)
    }

    /** The tapped card's image opens in the app that shows it. */
    override fun onImageClick(message: Message) {
        // Nothing happens when the card has no image.
        message.meta?.displayCard?.image?.let { LiveChatUtil.openUrl(it) }
    }

    /** The visitor's answer to a card is sent into the chat; its value goes with it. */
    override fun onCardSubmit(text: String?, type: Message.MessageType?, value: String?, extra: String?) {
        val chat = currentChat ?: return
        // The type defaults to Text, the conversation id falls back to ackKey, each answer gets a
        // fresh UUID, and the value and extra travel as a RespondedMessage.
        viewModel.sendMessage(
            chat.convID ?: ackKey, chat.chid, chat.visitorid, text, type ?: Message.MessageType.Text, UUID.randomUUID().toString(),
            respondedMessage = Message.RespondedMessage(value, extra)
        )
    }

    /** A bot asked for a file: the visitor picks one. */
    override fun onFileUploadClick(message: Message?) {
        // Any openable file type can be picked; the chooser is started from the activity with
        // request code 0, so the result reaches the activity, not this fragment's
        // onActivityResult.
        val chooseFile = Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
        activity?.startActivityForResult(Intent.createChooser(chooseFile, null), 0)
    }

    /** A downloaded file opens in the app that shows its type. */
    override fun openFile(file: File?) {
        file ?: return
        val context = requireContext()
        // The authority is the package name plus ".siqfileprovider", and FileProvider throws
        // IllegalArgumentException for a file outside its configured paths.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".siqfileprovider", file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "*/*"
        // The read grant lets the chosen app open the content URI.
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(view, null))
    }

    /** Fetches the visitor's pre-chat form and opens it once the fetch ends; a fetch that fails or brings none opens nothing. */
    override fun onFormClick() {
        // The form held before the fetch is kept, so the callback opens only a different object
        // (compared by identity) and only while the fragment is still added; getting the same
        // object back opens nothing.
        val fetchedBefore = FormDataStore.openForm
        VisitorFormFetcher(LiveChatUtil.getAnnonID(), LiveChatUtil.getLsID()).apply {
            setCallback { FormDataStore.openForm?.takeIf { it !== fetchedBefore && isAdded }?.let { showForm(it) } }
        }.startFetch()
    }

    /** The form's fields, each with its value to fill; OK keeps the values in the saved form. */
    private fun showForm(form: VisitorForm) {
        val context = requireContext()
        // One EditText per field, prefilled with the field's value and in field order.
        val inputs = form.fields.map { field -> EditText(context).apply { setText(field.value) } }
        // The inputs are stacked vertically in the same order as the fields.
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; inputs.forEach { addView(it) } }
        // OK pairs fields with inputs by position, writes the texts back and saves the form;
        // Cancel leaves the form unchanged.
        DialogUtils.createBuilder(context).setView(content)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                form.fields.zip(inputs).forEach { (field, input) -> field.value = input.text.toString() }
                FormDataStore.saveForm(form)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    companion object {
        /** The reply/edit panel closed: it hides, and what it showed of the message goes. */
        @JvmStatic
        fun onCollapseFinished(message: Message, holder: ChatViewHolder) {
            // Hides the panel and clears its title and preview text so that the next open starts
            // blank.
            holder.editReplyLayout.visibility = View.GONE
            holder.editOrReplyTitleText.text = null
            holder.editOrReplyMessageSubText.text = null
        }
    }

    /**
     * Builds a new ChatViewModel for whatever class is requested; the cast to T is unchecked.
     */
    class ChatViewModelFactory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ChatViewModel() as T
    }
}
