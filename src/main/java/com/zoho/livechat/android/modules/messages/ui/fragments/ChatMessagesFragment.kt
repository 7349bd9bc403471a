package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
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
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.livechat.android.IdRes
import com.zoho.livechat.android.LayoutIds
import com.zoho.livechat.android.StringRes
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.ui.utils.ChatWaitingTimerManager
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.ui.ChatViewHolder
import com.zoho.livechat.android.ui.ListenerCountDownTimer
import com.zoho.livechat.android.ui.listener.CardActionListener
import com.zoho.livechat.android.ui.listener.CardSubmitListener
import com.zoho.livechat.android.ui.listener.CountDownListener
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ktx.orFalse
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.UUID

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

    internal val viewModel: ChatViewModel by viewModels(factoryProducer = ViewStateFactory)
    internal val chatViewModel: ChatViewModel get() = viewModel

    lateinit var chatViewHolder: ChatViewHolder

    /** The view holder while the view exists. */
    val viewHolder: ChatViewHolder? get() = if (view != null) chatViewHolder else null

    var chatAdapter: MessageRenderer? = null

    var timer: CountDownTimer? = null
    var waitingTimer: CountDownTimer? = null
    var queueTimer: CountDownTimer? = null
    var sendJob: Job? = null

    val toolbar: Toolbar? get() = activity?.findViewById(IdRes.siq_chat_toolbar)
    val actionBar: ActionBar? get() = (activity as? AppCompatActivity)?.supportActionBar

    private var isWmsConnected = false
    private var lastMessage: Message? = null
    private var highlightedMessageId: String? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            viewLifecycleOwner.lifecycleScope.launch { ChatBroadcastHandler(intent, this@ChatMessagesFragment).handle() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chatId = arguments?.getString("chid")
        ackKey = arguments?.getString("conversation_id")
        highlightedMessageId = arguments?.getString("message_id")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutIds.siq_fragment_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        chatViewHolder = ChatViewHolder(view)
        val adapter = MessageRenderer(this)
        chatAdapter = adapter
        chatViewHolder.chatMessagesRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
        chatViewHolder.chatMessagesRecyclerView.adapter = adapter
        chatViewHolder.sendLayout.setOnClickListener { sendMessage() }

        setCurrentChat(LiveChatUtil.getChat(chatId) ?: LiveChatUtil.getChatFromConvID(ackKey))
        currentChat?.let {
            updateChatId(it.chid)
            ackKey = it.convID ?: ackKey
        }
        LiveChatUtil.setCurrentChatID(chatId)
        viewModel.setAndRefreshCurrentConversationData(ackKey, chatId)
        currentChat?.let {
            viewModel.syncMessagesTranscript(
                ackKey, it.visitorid, it.chid, it.rchatid, it.status == 7, true, SyncMessagesTranscriptUseCase.SyncTranscriptCallerType.Initial
            )
        }
        updateChatUi()
        refreshNetworkStatus()

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, IntentFilter("receivelivechat"))
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.messagesStateFlow.collect { invokeForMessages(it?.filterNotNull(), this@ChatMessagesFragment) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.messagesSyncDataStateFlow.collect { invokeForSync(it, this@ChatMessagesFragment) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.messageDataTransferProgressStateFlow.collect { messages ->
                invokeForProgress(messages.map { MessageProgress(it.id, it.extras?.progress ?: 0) }, this@ChatMessagesFragment)
            }
        }
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        timer?.cancel()
        waitingTimer?.cancel()
        queueTimer?.cancel()
        super.onDestroyView()
    }

    fun setCurrentChat(chat: SalesIQChat?) {
        currentChat = chat
    }

    fun getCurrentChat(): SalesIQChat? = currentChat

    fun currentChat(): SalesIQChat? = currentChat

    fun getChatId(): String? = chatId

    fun chatIdOf(): String? = chatId

    fun convIdOf(): String? = currentChat?.convID ?: ackKey

    fun updateChatId(chid: String?) {
        chatId = chid
    }

    fun getMessageRenderer(): MessageRenderer? = chatAdapter

    /** Sends what the visitor typed, and empties the composer. */
    private fun sendMessage() {
        val text = chatViewHolder.msgInput.text.toString().trim()
        val chat = currentChat ?: return
        if (text.isEmpty()) return
        viewModel.sendMessage(chat.convID ?: ackKey, chat.chid, chat.visitorid, text, messageUID = UUID.randomUUID().toString())
        setInputText(chatViewHolder.msgInput, "")
    }

    fun setInputText(editText: EditText, text: String) {
        editText.setText(text)
    }

    /** The composer takes text while the chat is open; a closed chat (status 4) takes none. */
    fun refreshChatState() {
        val closed = currentChat?.status == 4
        chatViewHolder.bottomLayout.visibility = if (closed) View.GONE else View.VISIBLE
        chatViewHolder.msgInput.isEnabled = !closed
    }

    fun refreshNetworkStatus() {
        chatViewHolder.noInternetLayout.visibility = if (ChatConfig.isInternetAvailable()) View.GONE else View.VISIBLE
    }

    /** The app's status (its operators online or not) decides what the chat takes. */
    fun handleAppStatus() = refreshChatState()

    /** A screenshot to share comes with the attachments of [chat-actions]; none is taken here. */
    fun checkAndShareScreenshot() = Unit

    /** The title: the operator's (or bot's) name who last wrote, else the chat's own. */
    fun updateTitle() {
        val name = chatAdapter?.getMessages()?.firstOrNull { it.sender != LiveChatUtil.getAnnonID() && it.displayName != null }?.displayName
        actionBar?.title = name ?: getString(StringRes.siq_chat_title)
    }

    /** The chat ends endTime seconds after startTime: the time left shows on the timer bar. */
    fun startChatTimer(startTime: Long, endTime: Int) {
        timer?.cancel()
        timer = countDown(LiveChatUtil.getTimeRemaining(startTime, endTime))
    }

    /**
     * The visitor waits waitingTime seconds from startTime for an operator: the time left shows on
     * the timer bar, and the visitor's session ends when it runs out (ChatWaitingTimerManager).
     */
    fun startWaitingTimer(startTime: Long, waitingTime: Long) {
        waitingTimer?.cancel()
        waitingTimer = countDown(LiveChatUtil.getTimeRemaining(startTime, waitingTime.toInt()))
        ChatWaitingTimerManager.startWaitingTimer(currentChat)
    }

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

    private fun formatTime(seconds: Int) = String.format("%02d:%02d", seconds.coerceAtLeast(0) / 60, seconds.coerceAtLeast(0) % 60)

    fun updateChatUi() {
        chatAdapter?.bindChat(currentChat)
        refreshChatState()
        updateTitle()
    }

    fun onChatEnded() {
        chatViewHolder.bottomLayout.visibility = View.GONE
    }

    fun showConnectedToBanner(show: Boolean, attenderName: String?) {
        chatViewHolder.connectedToBanner.visibility = if (show) View.VISIBLE else View.GONE
        attenderName?.let { chatViewHolder.setConnectedToText(Message.Sender(it)) }
    }

    /** A triggered chat waits for its bot: the composer takes nothing until it resumes. */
    fun restoreWaitingChat() {
        chatViewHolder.msgInput.isEnabled = false
        chatViewHolder.textFileInput.alpha = 0.38f
    }

    /** Shows the triggered chat of that conversation id. */
    fun handleTriggeredChat(ackKey: String?) {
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
        updateMessages(messages)
        refreshMessageList()
    }

    fun updateMessages(messages: List<Message?>) {
        chatAdapter?.setMessages(messages.filterNotNull().sortedWith(ServerTimeComparator()))
        updateTitle()
    }

    /** The load-more row shows while older messages are left on the server. */
    fun refreshMessageList() {
        chatViewHolder.messagesProgress.visibility = View.GONE
        val allReceived = viewModel.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop.orFalse()
        chatAdapter?.setHasMoreAtTop(!allReceived && chatAdapter?.getMessages()?.isNotEmpty() == true)
    }

    fun setLastMessage(message: Message) {
        lastMessage = message
    }

    /** The message the screen was opened at, while it is not yet shown. */
    fun getHighlightedMessage(): Message? =
        highlightedMessageId?.let { id -> chatAdapter?.getMessages()?.find { it.id == id } }

    fun scrollToMessage(message: Message, smooth: Boolean) {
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
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(positiveButtonText, onPositive)
            .setOnDismissListener(onDismiss)
            .show()
    }

    /** A failed message's icon was tapped: it is sent again. */
    override fun onCardAction(message: Message?, position: Int) {
        message?.let { viewModel.retrySendingMessage(it) }
    }

    /** Fetches the messages older than the oldest shown. */
    override fun onLoadMoreClick(message: Message) {
        val chat = currentChat ?: return
        val conversationId = chat.convID ?: return
        viewModel.syncMessagesTranscript(
            message.uniqueID ?: message.id, conversationId, chat.chid, chat.chid,
            transcriptPosition = SyncMessagesTranscriptUseCase.Position.Top
        )
    }

    /** A card's answer goes as the visitor's message. */
    override fun onSubmit(text: String?, type: Message.MessageType?, value: Any?, actionValue: String?) {
        val chat = currentChat ?: return
        viewModel.sendMessage(chat.convID ?: ackKey, chat.chid, chat.visitorid, text ?: return, messageUID = UUID.randomUUID().toString())
    }

    /** Opens a card's image. */
    override fun onImageClick(message: Message) {
        message.meta?.displayCard?.image?.let { LiveChatUtil.openUrl(it) }
    }

    class ChatViewModelFactory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ChatViewModel() as T
    }
}
