/*
 * Holds the state and actions behind a chat screen. It lazily builds repositories from the
 * application context, wraps them in use cases, and exposes the current chat's messages, sync
 * flags and file transfer progress as state flows. setAndRefreshCurrentConversationData is the
 * entry point: when the acknowledgement key or chat id changes, it starts flag loading, a refresh,
 * a message collector and a progress collector, and their results land in those flows. Send,
 * retry, delete and sync calls hand work to use cases, using viewModelScope for screen-bound work
 * and the application scope for work that must outlive the screen. The reply and edit state in
 * replyMessageUId and currentEditMessage decides what added and sent messages refer to, and each
 * sendMessage call resets it.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import android.content.Intent
import androidx.annotation.Keep
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.api.AppRequestThread
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.coroutines.AppCoroutineScopes
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.data.repositories.CommonDataRepository
import com.zoho.livechat.android.modules.common.domain.repositories.entities.ChatEntity
import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.common.ui.entities.ConversationSilentError
import com.zoho.livechat.android.modules.common.ui.entities.DefaultError
import com.zoho.livechat.android.modules.common.ui.entities.ErrorMapper
import com.zoho.livechat.android.modules.common.ui.entities.MessageSilentError
import com.zoho.livechat.android.modules.common.ui.entities.SyncSilentError
import com.zoho.livechat.android.modules.common.ui.result.entities.ResultErrors
import com.zoho.livechat.android.modules.common.ui.result.entities.ResultWrapper
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.PreferencesUseCase
import com.zoho.livechat.android.modules.conversations.data.ConversationsDataRepository
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.conversations.domain.usecases.GetFlowMessageUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.JoinConversationUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.LeaveAsMissedConversationUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.LoadDraftMessageUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.SaveDraftMessageUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.StartNewConversationUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.UpdateConversationUseCase
import com.zoho.livechat.android.modules.conversations.ui.ConversationQueueUi
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.modules.messages.domain.usecases.AddMessagesUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.CancelMessageTransferUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.DeleteFeedbackCardsIfExpiredUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.DeleteMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.GetLastMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.GetMessageDataTransferProgressUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.GetMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.GetMessagesUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.GetTopAndBottomSyncCompletionDataUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.IsFeedbackExpiredUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.MessageActionUseCases
import com.zoho.livechat.android.modules.messages.domain.usecases.ReadMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.RefreshMessagesUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.RetrySendingMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SendAllMessageAsSingleMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SendMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.UpdateMessageExtrasUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.UpdateMessageStatusUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.UpdateMessageTypingStatusUseCase
import com.zoho.livechat.android.modules.uts.data.UTSRepository
import com.zoho.livechat.android.modules.uts.domain.usecases.TriggerUtsUseCase
import com.zoho.livechat.android.operation.ApplicationManager
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.FileNameUtil
import com.zoho.livechat.android.utils.LiveChatGlobals
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.isNotNullOrEmpty
import com.zoho.salesiqembed.ktx.isNull
import com.zoho.salesiqembed.ktx.orDefault
import com.zoho.salesiqembed.ktx.orFalse
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

@Keep
internal class ChatViewModel : ViewModel() {


    /**
     * Each provider is a stateless Function0 whose invoke asks the repository's getInstance for
     * the application context. The lazy fields below call it through instance(), so it runs at
     * most once per repository per ViewModel.
     */
    class CommonRepositoryProvider : Function0<CommonDataRepository> {
        override fun invoke() = CommonDataRepository.getInstance(MobilistenInitProvider.application())

        companion object {
            // One shared provider object; it holds no fields, so sharing it across ViewModels
            // carries no state between them.
            val instance = CommonRepositoryProvider()
        }
    }

    class ConversationsRepositoryProvider : Function0<ConversationsDataRepository> {
        override fun invoke() = ConversationsDataRepository.getInstance(MobilistenInitProvider.application())

        companion object {
            val instance = ConversationsRepositoryProvider()
        }
    }

    class UtsRepositoryProvider : Function0<UTSRepository> {
        override fun invoke() = UTSRepository.getInstance(MobilistenInitProvider.application())

        companion object {
            val instance = UtsRepositoryProvider()
        }
    }

    /**
     * Works like the three providers above; the messages repository it supplies backs most of the
     * use cases below.
     */
    class MessagesRepositoryFactory : Function0<MessagesRepository> {
        override fun invoke() = MessagesRepository.getInstance(MobilistenInitProvider.application())

        companion object {
            val instance = MessagesRepositoryFactory()
        }
    }

    // Lazy repositories
    private val messagesRepository: MessagesRepository by lazy { MessagesRepositoryFactory.instance() }
    /**
     * Each repository is built only when a use case first needs it, so a screen that never starts
     * or leaves a conversation never builds the conversations repository.
     */
    private val conversationsRepository: ConversationsDataRepository by lazy { ConversationsRepositoryProvider.instance() }
    private val utsRepository: UTSRepository by lazy { UtsRepositoryProvider.instance() }
    private val commonRepository: CommonDataRepository by lazy { CommonRepositoryProvider.instance() }

    // Use Cases
    private val startNewConversation by lazy { StartNewConversationUseCase(conversationsRepository) }
    private val getFlowMessage by lazy { GetFlowMessageUseCase(conversationsRepository) }
    private val leaveAsMissedConversation by lazy { LeaveAsMissedConversationUseCase(conversationsRepository) }
    private val joinConversation by lazy { JoinConversationUseCase(conversationsRepository) }
    private val saveDraftMessage by lazy { SaveDraftMessageUseCase(conversationsRepository) }

    /**
     * Every use case wraps exactly one repository and is created on first access, after which the
     * same instance serves every call.
     */
    private val getMessagesUseCase by lazy { GetMessagesUseCase(messagesRepository) }
    private val getMessageDataTransferProgressUseCase by lazy { GetMessageDataTransferProgressUseCase(messagesRepository) }
    /**
     * Built over the conversations repository; loadDraftIntoConversation is its only caller here.
     */
    private val loadDraftMessageIntoConversationFromForms by lazy { LoadDraftMessageUseCase(conversationsRepository) }
    private val updateMessageExtras by lazy { UpdateMessageExtrasUseCase(messagesRepository) }
    private val getTopAndBottomSyncCompletionData by lazy { GetTopAndBottomSyncCompletionDataUseCase(messagesRepository) }
    private val getMessageUseCase by lazy { GetMessageUseCase(messagesRepository) }
    private val getLastMessage by lazy { GetLastMessageUseCase(messagesRepository) }
    private val syncMessage by lazy { SyncMessageUseCase(messagesRepository) }
    private val sendMessage by lazy { SendMessageUseCase(messagesRepository) }
    private val sendAllMessageAsSingleMessage by lazy { SendAllMessageAsSingleMessageUseCase(messagesRepository) }
    private val retrySendingMessageUseCase by lazy { RetrySendingMessageUseCase(messagesRepository) }
    private val deleteMessage by lazy { DeleteMessageUseCase(messagesRepository) }
    private val updateMessageStatus by lazy { UpdateMessageStatusUseCase(messagesRepository) }
    private val cancelMessageTransfer by lazy { CancelMessageTransferUseCase(messagesRepository) }
    private val syncMessagesTranscript by lazy { SyncMessagesTranscriptUseCase(messagesRepository) }
    private val readMessage by lazy { ReadMessageUseCase(messagesRepository) }
    private val addMessages by lazy { AddMessagesUseCase(messagesRepository) }
    private val isFeedbackExpired by lazy { IsFeedbackExpiredUseCase(messagesRepository) }
    private val refreshMessages by lazy { RefreshMessagesUseCase(messagesRepository) }
    private val updateMessageTypingStatus by lazy { UpdateMessageTypingStatusUseCase(messagesRepository) }
    private val messageActionUseCases by lazy { MessageActionUseCases(messagesRepository) }
    /**
     * Only executeLogDebugInfo is called on this. The property shares its name with the
     * logDebugInfo method below, and inside that method the bare name resolves to this property.
     */
    private val logDebugInfo by lazy { PreferencesUseCase(commonRepository) }
    private val updateConversation by lazy { UpdateConversationUseCase(conversationsRepository) }
    /**
     * Used only by initiateTriggerApi, which runs it on the IO dispatcher.
     */
    private val initiateTrigger by lazy { TriggerUtsUseCase(utsRepository) }
    private val deleteFeedbackCardsIfExpiredUseCase by lazy { DeleteFeedbackCardsIfExpiredUseCase(messagesRepository) }

    // State
    private val messagesMutableStateFlow = MutableStateFlow<List<Message?>?>(listOf())
    /**
     * The list and its elements are nullable. It starts as an empty list and loadMessages'
     * collector replaces it whole on each emission. getMessage and the position lookups read its
     * current value and never suspend.
     */
    val messagesStateFlow: StateFlow<List<Message?>?> by lazy { messagesMutableStateFlow.asStateFlow() }

    /**
     * Starts as MessageSyncData(true). Only the top-received and bottom-more flags change
     * afterwards, always through copy, in syncTopSyncCompletionData and publishSyncData.
     */
    private val messagesSyncDataMutableStateFlow = MutableStateFlow(MessageSyncData(true))
    val messagesSyncDataStateFlow: StateFlow<MessageSyncData> by lazy { messagesSyncDataMutableStateFlow.asStateFlow() }

    /**
     * Replaced whole by collectMessageDataTransferProgress on each distinct emission from the
     * progress flow.
     */
    private val messageDataTransferProgressMutableStateFlow = MutableStateFlow<List<Message>>(listOf())
    val messageDataTransferProgressStateFlow: StateFlow<List<Message>> by lazy { messageDataTransferProgressMutableStateFlow.asStateFlow() }
    /**
     * While non-null, addMessage, addMessageAsync, addMessageBlocking and syncMessagesAsync do
     * nothing, and sendMessage sends as an edit. Every sendMessage call and
     * resetMessageActionState set it back to null.
     */
    var currentEditMessage: MutableStateFlow<Message?> = MutableStateFlow(null)
    /**
     * The uniqueID of the message being replied to. The add methods look it up in the loaded list
     * to fill repliedTo, and sendMessage passes it as the referenced id ahead of the edit
     * message's id.
     */
    var replyMessageUId: MutableStateFlow<String?> = MutableStateFlow(null)
    var originalMessageContent: MutableStateFlow<String?> = MutableStateFlow(null)

    // Other fields
    var acknowledgementKey: String? = null
    var chatId: String? = null
    /**
     * Null until the first startNewConversation call. It is true from that call until its
     * coroutine finishes, then false, whatever the outcome.
     */
    var isChatOpeningApiInProgress: Boolean? = null
    /**
     * Stays false until a transcript sync with isTranscriptApi finishes. Until then, new bottom
     * messages from a sync are not replayed with typing delays.
     */
    var isInitialTranscriptCallCompleted = false
    /**
     * Set one second after an initial transcript sync finishes. Later transcript syncs read it to
     * decide whether to restart loadMessages.
     */
    var isMessagesReceivedAfterFirstApi = false
    /**
     * When true, sendMessage leaves replyMessageUId in place instead of clearing it.
     * addMessageAsync sets it to false for user replies and to isSdkAction when it attaches a
     * reply.
     */
    var dismissEditReplyLayoutInNextUpdate = false
    /**
     * Holds the uniqueIds with a read in flight, so a second readMessage call for the same id
     * while the first runs is skipped.
     */
    private val currentOnGoingReadMessageIds = mutableSetOf<String>()
    /**
     * Set before a transcript sync launches and cleared after it completes, so overlapping calls
     * return at once without running their completion.
     */
    private var isMessagesApiInProgress = false
    /**
     * Cancelled before each new load, so only the newest collector writes into the messages flow.
     */
    private var messageLoadingJob: Job? = null
    private var messageDataTransferProgressJob: Job? = null
    /**
     * A getter, read on each access. Jobs launched here are not tied to viewModelScope, so
     * clearing the ViewModel does not cancel them.
     */
    private val appScope: CoroutineScope
        get() = AppCoroutineScopes.getApplicationScope()

    /**
     * Cancels any earlier collector, then collects the chat's progress flow in the application
     * scope. distinctUntilChanged compares whole lists with ==, so an emission equal to the
     * previous one is dropped. If the use case fails, no collector starts and the progress flow
     * keeps its last value.
     */
    private fun collectMessageDataTransferProgress(chatId: String?) {
        messageDataTransferProgressJob?.cancel()
        messageDataTransferProgressJob = appScope.launch {
            getMessageDataTransferProgressUseCase.execute(chatId).let { dataTransferFlowResult ->
                when {
                    dataTransferFlowResult.isSuccess -> {
                        // Collection starts only after a successful result, which is relied on to
                        // carry a flow.
                        dataTransferFlowResult.data!!
                            .distinctUntilChanged { oldProgress, newProgress ->
                                oldProgress == newProgress
                            }
                            .collectLatest { messages ->
                                messageDataTransferProgressMutableStateFlow.value = messages
                            }
                    }
                }
            }
        }
    }

    /**
     * FileWriter is opened in append mode, so writing to a name that already exists adds content
     * plus a newline at its end instead of replacing it. Any exception is logged and swallowed,
     * and the file is returned either way. For example, sendLog with messageUID u1 writes to
     * u1.txt.
     */
    private fun writeStringToFile(content: StringBuilder, fileName: String): File {
        val file = FileNameUtil.getFileFromDisk(fileName)
        runCatching {
            // createNewFile returns false without error when the file already exists, so a second
            // write reuses it.
            file.createNewFile()
            val writer = BufferedWriter(FileWriter(file, true))
            writer.append(content)
            writer.newLine()
            writer.close()
        }.exceptionOrNull()?.let { LiveChatUtil.log(it) }
        return file
    }

    /**
     * Asks for the message at the Top position. A failed result yields null, because only data is
     * read.
     */
    suspend fun getFirstMessage(acknowledgementKey: String, chatId: String): Message? =
        getMessageUseCase.execute(acknowledgementKey, chatId, Message.Position.Top).data

    suspend fun getLastMessage(acknowledgementKey: String?, chatId: String?): Message? =
        getMessageUseCase.execute(acknowledgementKey, chatId, Message.Position.Bottom).data

    /**
     * Waits for the first list the flow emits and returns its first element. The result is null
     * when there is no flow, the flow ends without emitting, or the first list is empty.
     */
    suspend fun getQuestion(chatId: String): Message? {
        val messagesFlow = getMessagesUseCase.execute(null, chatId, Message.MessageType.Question).data
        return messagesFlow?.firstOrNull()?.firstOrNull()
    }

    /**
     * Blocks the calling thread while the work runs on IO. Unlike getQuestion, it uses first(),
     * which throws if the flow finishes without emitting. An empty first list still gives null
     * through takeIf.
     */
    fun getQuestionBlocking(chatId: String): Message? {
        return runBlocking(Dispatchers.IO) {
            val messagesFlow = getMessagesUseCase.execute(null, chatId, Message.MessageType.Question).data
            messagesFlow
                ?.first()
                ?.takeIf { it.isNotEmpty() }
                ?.first()
        }
    }

    /**
     * Runs in the application scope, so the debug info is still written if the screen closes
     * meanwhile.
     */
    fun logDebugInfo(chat: ChatEntity) {
        appScope.launch {
            logDebugInfo.executeLogDebugInfo(chat)
        }
    }

    @JvmOverloads
    fun addMessageAsync(
        message: Message,
        isSdkAction: Boolean = false,
        completion: () -> Unit = {}
    ) {
        // Captured before the launch, so a reset while the coroutine waits does not change which
        // message gets attached as the reply.
        val replyMessageUID = replyMessageUId.value

        // A user-sent reply clears the flag, so the next sendMessage call clears replyMessageUId.
        if (replyMessageUID != null && !isSdkAction) {
            dismissEditReplyLayoutInNextUpdate = false
        }

        // While an edit is in progress, nothing is synced and completion is never called.
        if (currentEditMessage.value.isNull()) {
            viewModelScope.launch(Dispatchers.IO) {
                val messageToSend = if (replyMessageUID.isNotNull()) {
                    // repliedTo is null if the uniqueID is not in the loaded list. An SDK reply
                    // sets the flag to true, so the next sendMessage call keeps the reply
                    // selected.
                    message.copy(repliedTo = getMessage(replyMessageUID!!))
                        .also { dismissEditReplyLayoutInNextUpdate = isSdkAction }
                } else {
                    message
                }

                // The message is synced with read set to true. The refresh broadcast goes out only
                // on success and uses the original message's chatId.
                val syncResult = syncMessage.execute(messageToSend, true)
                if (syncResult.isSuccess) {
                    sendRefreshBroadCast(message.chatId)
                }

                // Completion runs on the main thread whether or not the sync succeeded.
                withContext(Dispatchers.Main) {
                    completion.invoke()
                }
            }
        }
    }

    /**
     * Reads replyMessageUId at call time. Unlike addMessageAsync, it leaves the dismiss flag alone
     * and sends no refresh broadcast.
     */
    suspend fun addMessage(message: Message, shouldReadMessage: Boolean = true) {
        if (currentEditMessage.value.isNull()) {
            val messageToSend = if (replyMessageUId.value.isNotNull()) {
                message.copy(repliedTo = getMessage(replyMessageUId.value!!))
            } else {
                message
            }
            syncMessage.execute(messageToSend, shouldReadMessage)
        }
    }

    /**
     * Same steps as addMessage, but runBlocking holds the calling thread until the sync returns.
     */
    fun addMessageBlocking(message: Message, shouldReadMessage: Boolean = true) {
        if (currentEditMessage.value.isNull()) {
            runBlocking {
                val messageToSend = if (replyMessageUId.value.isNotNull()) {
                    message.copy(repliedTo = getMessage(replyMessageUId.value!!))
                } else {
                    message
                }
                syncMessage.execute(messageToSend, shouldReadMessage)
            }
        }
    }

    /**
     * Removes one message, found by acknowledgement key and uniqueId; isPreview is passed straight
     * to the use case.
     */
    fun deleteMessage(acknowledgementKey: String, uniqueId: String, isPreview: Boolean = false) {
        viewModelScope.launch {
            deleteMessage.execute(acknowledgementKey, uniqueId, isPreview)
        }
    }

    /**
     * This overload removes messages of one type from a chat rather than a single message.
     */
    fun deleteMessage(chatId: String, messageType: Message.MessageType) {
        viewModelScope.launch {
            deleteMessage.execute(chatId, messageType)
        }
    }

    /**
     * The expiry check passes true to the use case and runs in the application scope, independent
     * of the screen.
     */
    fun deleteFeedbackCardsIfExpired(chatId: String) {
        appScope.launch {
            deleteFeedbackCardsIfExpiredUseCase.execute(chatId, true)
        }
    }

    /**
     * A null uniqueId returns without any work. After a successful remote delete, the reply or
     * edit selection is reset if either pointed at the deleted message, so the UI does not keep
     * referring to it.
     */
    fun deleteMessageFromRemote(acknowledgementKey: String, uniqueId: String?) {
        uniqueId ?: return
        appScope.launch {
            val messageRemovedInfo = deleteMessage.deleteFromRemote(acknowledgementKey, uniqueId)
            if (messageRemovedInfo.isSuccess) {
                val replyMessageUID = replyMessageUId.value
                if (replyMessageUID == uniqueId) {
                    resetMessageActionState()
                } else if (currentEditMessage.value?.uniqueID == uniqueId) {
                    resetMessageActionState()
                }
            }
        }
    }

    /**
     * Looks the chat up by any of its ids. A found chat is reported as a success carrying its
     * visitor chat map; a missing chat is reported as unknownError.
     */
    private suspend fun invokeStartChatCallback(conversationId: String) {
        val visitorChat = LiveChatUtil.getChatWithAnyId(conversationId)
        val result: ResultWrapper<HashMap<String, Any>> =
            visitorChat?.let {
                ResultWrapper.success(
                    LiveChatUtil.getVisitorChatObject(visitorChat)
                )
            } ?: ResultWrapper.error(ResultErrors.unknownError)
        ConversationQueueUi.handleStartChat(conversationId, result)
    }

    private suspend fun invokeStartChatCallbackFailure(
        conversationId: String,
        error: ApiResult.Error,
    ) {
        // A missing error code is reported as -1.
        val errorCode = error.code ?: -1
        ConversationQueueUi.handleStartChat(
            conversationId,
            ResultWrapper.error(ResultErrors.ResultError(errorCode, error.message)),
        )
    }

    /**
     * A delayed sync (each message shows as typing for its typing delay, else delayMillis, in
     * seconds) runs in appScope, so the delay and the write survive the ViewModel being cleared.
     * An immediate sync is tied to viewModelScope. Both are skipped while editing.
     */
    fun syncMessagesAsync(messages: List<Message>, delayMillis: Long? = null) {
        if (currentEditMessage.value.isNull()) {
            // Only a null delayMillis picks viewModelScope and a plain sync. Any value, 0
            // included, picks the application scope and the typing replay.
            val coroutineScope = if (delayMillis.isNull()) viewModelScope else appScope
            coroutineScope.launch {
                messageTypingSyncCoroutine(delayMillis, messages)
            }
        }
    }

    /**
     * The restriction check runs on IO. The callback runs on viewModelScope's main dispatcher, and
     * is skipped if the scope is cancelled first.
     */
    fun isMultipleChatRestrictedAsync(callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            val isRestricted = withContext(Dispatchers.IO) {
                LiveChatUtil.isMultipleChatRestricted()
            }
            callback(isRestricted)
        }
    }

    /**
     * Runs in the application scope; the result is not read.
     */
    fun join(acknowledgementKey: String, chatId: String?) {
        appScope.launch {
            joinConversation.execute(acknowledgementKey, chatId)
        }
    }

    /**
     * On success, it restarts app requests if the conversation started, then reports the start,
     * broadcasts a refresh and fires the CHAT_MISSED listener. On failure, it reports the error
     * and may show a toast. In both cases the queue for this conversation is dismissed last.
     */
    fun leaveAsMissedConversation(
        message: String,
        conversationId: String,
        lastMessageId: String,
        additionalInfo: String?,
        userAttributes: String,
    ) {
        appScope.launch {
            val result = leaveAsMissedConversation.execute(
                message,
                conversationId,
                lastMessageId,
                additionalInfo,
                userAttributes
            )
            if (result.isSuccess) {
                val response: LeaveMessageResponse = result.data!!
                val currentChat: SalesIQChat? = LiveChatUtil.getChatFromConvID(conversationId)
                var shouldStartWaitingTimer = false
                // The waiting timer starts only when the conversation started and the local chat
                // exists but cannot show its queue.
                if (response.isConversationStarted) {
                    AppRequestThread(LiveChatUtil.getAppID()).start()
                    shouldStartWaitingTimer = currentChat != null && !currentChat.canShowQueue()
                }
                invokeStartChatCallback(conversationId)
                sendRefreshBroadCast(response.chatId, conversationId, shouldStartWaitingTimer)
                // currentChat was read before the refresh and may be null if no chat matches the
                // conversation id.
                LiveChatUtil.triggerChatListener("CHAT_MISSED", currentChat)
            } else {
                val error = result.error
                invokeStartChatCallbackFailure(conversationId, error)
                // The failure callback still runs for a silent error; only the toast is
                // suppressed.
                if (error.code != ConversationSilentError.code) {
                    MobilistenUtil.showToast(
                        ErrorMapper.map(
                            error,
                            ErrorMapper.ErrorSource.Conversations
                        ).message
                    )
                }
            }
            ConversationQueueUi.dismissQueue(conversationId)
        }
    }

    /**
     * Sends nothing when both ids are null. For example, chatId c1 with no conversation id sends
     * action receivelivechat with message refreshchat and chid c1, and no conversation_id extra.
     */
    private fun sendRefreshBroadCast(
        chatId: String? = null,
        conversationId: String? = null,
        shouldStartWaitingTimer: Boolean = false
    ) {
        if (chatId.isNotNull() || conversationId.isNotNull()) {
            val lbm =
                LocalBroadcastManager.getInstance(MobilistenInitProvider.getAppContext())
            val chatIntent = Intent("receivelivechat").apply {
                putExtra("message", "refreshchat")
                chatId?.let { putExtra("chid", it) }
                conversationId?.let { putExtra("conversation_id", it) }
                if (shouldStartWaitingTimer) putExtra("StartWaitingTimer", true)
            }
            lbm.sendBroadcast(chatIntent)
        }
    }

    /**
     * Returns when no chat is set. The refresh broadcast is skipped while an edit is selected, so
     * a draft load does not redraw over the edit.
     */
    fun loadDraftIntoConversation() {
        appScope.launch {
            val currentChatId = chatId ?: return@launch
            loadDraftMessageIntoConversationFromForms.execute(currentChatId)
            if (currentEditMessage.value?.uniqueID.isNullOrEmpty()) {
                sendRefreshBroadCast(chatId)
            }
        }
    }

    /**
     * A concurrent second read of the same uniqueId is skipped. The id is removed once execute
     * returns, so later reads of that message go through again.
     */
    suspend fun readMessage(acknowledgementKey: String, uniqueId: String) {
        if (currentOnGoingReadMessageIds.contains(uniqueId).not()) {
            currentOnGoingReadMessageIds.add(uniqueId)
            readMessage.execute(acknowledgementKey, uniqueId)
            currentOnGoingReadMessageIds.remove(uniqueId)
        }
    }

    /**
     * Clears the edit and reply selection but leaves dismissEditReplyLayoutInNextUpdate as it is.
     */
    fun resetMessageActionState() {
        this.currentEditMessage.value = null
        this.replyMessageUId.value = null
    }

    /**
     * Does nothing when no chat is set.
     */
    fun saveDraft(draftMessage: String) {
        viewModelScope.launch {
            chatId?.let { saveDraftMessage.execute(it, draftMessage) }
        }
    }

    /**
     * Each log line is followed by a newline, and writeStringToFile adds one more at the end. The
     * file is named after messageUID, or just .txt when it is null, and is sent as a File message
     * whose text is the file name.
     */
    fun sendLog(acknowledgementKey: String?, chatId: String?, messageUID: String?, logs: ArrayList<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            val logContent = StringBuilder()
            logs.forEach { logContent.appendLine(it) }
            val logFile = writeStringToFile(logContent, messageUID.orEmpty() + ".txt")
            // Going through sendMessage means this also uses, then clears, any reply or edit
            // selection.
            sendMessage(acknowledgementKey, chatId, null, logFile.name, Message.MessageType.File, messageUID, file = logFile)
        }
    }

    /**
     * skipSending skips the send but still resets reply and edit state below. A job carrying a
     * file or attachment is stored so the transfer can be cancelled by key.
     */
    fun sendMessage(
        acknowledgementKey: String?,
        chatId: String?,
        visitorId: String?,
        message: String?,
        messageType: Message.MessageType = Message.MessageType.Text,
        messageUID: String?,
        attachment: Message.Attachment? = null,
        extras: Message.Extras? = null,
        respondedMessage: Message.RespondedMessage? = null,
        file: File? = null,
        skipSending: Boolean = false
    ) {
        if (!skipSending) {
            // Both values are captured before launching, because the end of this method clears
            // them while the coroutine may still be waiting.
            val replyMessageUID = replyMessageUId.value
            val editMessage = currentEditMessage.value
            val job = appScope.launch {
                // The referenced id is the reply uid, falling back to the edit message's uid. The
                // last two flags mark the send as an edit or a reply.
                val result = sendMessage.execute(
                    acknowledgementKey,
                    chatId,
                    visitorId,
                    messageUID,
                    replyMessageUID ?: editMessage?.uniqueID,
                    message,
                    messageType,
                    attachment,
                    extras,
                    respondedMessage,
                    file?.let { listOf(it) },
                    editMessage.isNotNull(),
                    replyMessageUID.isNotNull()
                )
                // Cancellation and silent-coded errors show no toast. An error that maps to code
                // -1 shows the default error message instead.
                if (!result.isSuccess) {
                    val error = result.error
                    if (error.exception !is CancellationException) {
                        if (error.code != MessageSilentError.code) {
                            val uiError = ErrorMapper.map(error, ErrorMapper.ErrorSource.Messages)
                            MobilistenUtil.showToast((if (uiError.code == -1) DefaultError else uiError).message)
                        }
                    }
                }
            }
            // Only transfers with a file or attachment are tracked so they can be cancelled
            if ((file ?: attachment) != null) {
                // The key joins chatId and messageUID with an underscore. For example, chatId c1
                // and messageUID u9 give c1_u9, and a null chatId gives null_u9.
                LiveChatGlobals.sendJobs["${chatId}_$messageUID"] = job
            }
        }
        // The reply stays selected only when dismissEditReplyLayoutInNextUpdate is true.
        if (replyMessageUId.value != null && !dismissEditReplyLayoutInNextUpdate) {
            replyMessageUId.value = null
        }
        // The edit selection is cleared on every call, including skipped sends.
        currentEditMessage.value = null
    }

    /**
     * Any change of acknowledgement key, to or from null included, triggers a reset. So does any
     * change of chatId, or a stored chatId that is still null. For example, a second call with key
     * k and chat c after a first identical call does nothing, while repeated calls with a null
     * chatId reset each time.
     */
    fun setAndRefreshCurrentConversationData(acknowledgementKey: String?, chatId: String?) {
        var isStatesClear = false
        if (this.acknowledgementKey == null && acknowledgementKey.isNotNullOrEmpty() ||
            acknowledgementKey != this.acknowledgementKey
        ) {
            this.acknowledgementKey = acknowledgementKey
            isStatesClear = true
        }
        if (this.chatId == null || chatId != this.chatId) {
            this.chatId = chatId
            isStatesClear = true
        }
        if (isStatesClear) {
            // Runs after the fields are updated, because syncTopSyncCompletionData reads
            // this.chatId rather than the argument.
            syncTopSyncCompletionData()
            refreshMessages(acknowledgementKey, chatId)
            loadMessages(acknowledgementKey, chatId)
            collectMessageDataTransferProgress(chatId)
        }
    }

    fun syncMessagesTranscript(
        topId: String,
        conversationId: String,
        chid: String,
        chatId: String,
        past_limit: Long? = null,
        future_limit: Long? = null,
        session: String? = null,
        hasTypingStartTime: Boolean = false,
        isTranscriptApi: Boolean = false,
        transcriptPosition: SyncMessagesTranscriptUseCase.Position = SyncMessagesTranscriptUseCase.Position.Top,
        completion: ((Boolean) -> Unit)? = null
    ) {
        // When sync is off or a sync is running, this returns without invoking completion.
        if (ChatConfig.isSyncEnabled().not() || isMessagesApiInProgress) return
        isMessagesApiInProgress = true
        appScope.launch {
            // What the chat holds before, so that the messages the sync brings new are told apart
            val held = messagesRepository.messagesNow(chid).map { it.id }.toSet()
            // session is passed ahead of the two limits, matching the use case's parameter order.
            val result = syncMessagesTranscript.execute(
                topId,
                conversationId,
                chid,
                chatId,
                session,
                past_limit,
                future_limit,
                hasTypingStartTime,
                transcriptPosition
            )
            // On success, the completion and flag updates run on the main thread before any typing
            // replay starts.
            if (result.isSuccess) {
                val syncData = result.data
                withContext(Dispatchers.Main) {
                    publishSyncData(completion, syncData)
                }
                // New bot messages on the open screen (those with a typing delay) show as typing first, oldest first
                if (isInitialTranscriptCallCompleted && transcriptPosition == SyncMessagesTranscriptUseCase.Position.Bottom) {
                    messagesRepository.messagesNow(chid).filter { it.id !in held && it.meta?.typingDelay != null }.sortedBy { it.serverTime }
                        .takeIf { it.isNotEmpty() }?.let { syncMessagesAsync(it, 0) }
                }
            }
            // On failure, the top-received flag is reloaded from storage, completion gets false,
            // and a toast appears unless the error is silent.
            if (!result.isSuccess) {
                val error = result.error
                syncTopSyncCompletionData()
                withContext(Dispatchers.Main) {
                    reportSyncFailure(completion)
                }
                if (error.code != SyncSilentError.code) {
                    MobilistenUtil.showToast(
                        ErrorMapper.map(
                            error,
                            ErrorMapper.ErrorSource.Messages
                        ).message
                    )
                }
            }
            // Cleared after either outcome and before the one-second wait, so another sync may
            // start during that wait.
            isMessagesApiInProgress = false
            if (isTranscriptApi) {
                isInitialTranscriptCallCompleted = true
                // This restarts message loading for the conversation and its chat, but only when
                // an earlier transcript call has already set isMessagesReceivedAfterFirstApi.
                if (isMessagesReceivedAfterFirstApi) {
                    loadMessages(conversationId, chid)
                }
                // The flag is set one second after the first transcript call finishes. A
                // transcript call that finishes before then does not restart loading.
                delay(1000L)
                isMessagesReceivedAfterFirstApi = true
            }
        }
    }

    /**
     * The sync after a reconnection: the conversation's newest messages into the chat (chid); an
     * initial transcript call marks the first transcript as received.
     */
    fun syncMessagesTranscript(
        conversationId: String?,
        visitorId: String?,
        chid: String,
        rchatId: String?,
        isAttendedToUnassigned: Boolean,
        isInitialTranscriptCall: Boolean,
        syncTranscriptCallerType: SyncMessagesTranscriptUseCase.SyncTranscriptCallerType
    ) {
        // A null conversationId returns at once. visitorId becomes topId, empty when null, and
        // rchatId falls back to chid.
        conversationId ?: return
        syncMessagesTranscript(
            visitorId.orEmpty(), conversationId, chid, rchatId ?: chid,
            isTranscriptApi = isInitialTranscriptCall, transcriptPosition = SyncMessagesTranscriptUseCase.Position.Bottom
        )
    }

    /**
     * Searches only the loaded list. The result is null when the uid is absent or the list is
     * null.
     */
    fun getMessage(uid: String): Message? {
        return messagesStateFlow.value?.find { it?.uniqueID == uid }
    }

    /**
     * Returns -1 when no message has that id, or when the list is null.
     */
    fun getMessagePositionById(id: String): Int {
        return messagesStateFlow.value?.indexOfFirst { it?.id == id }.orDefault(-1)
    }

    fun getMessagePositionUID(id: String): Int {
        return messagesStateFlow.value?.indexOfFirst { it?.uniqueID == id }.orDefault(-1)
    }

    /**
     * Asks for the last message with true. On success, the callback runs on the main thread with
     * the message or null. On failure, the callback is never invoked.
     */
    fun getLastOperatorMessage(callback: (Message?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val lastMessage = getLastMessage.execute(acknowledgementKey, chatId, true)
            if (lastMessage.isSuccess) {
                val message = lastMessage.data
                withContext(Dispatchers.Main) {
                    message?.let { deliverMessage(callback, it) } ?: callback.invoke(null)
                }
            }
        }
    }

    /**
     * Only the top-received flag is updated, and missing data counts as false. Nothing happens
     * when no chat is set.
     */
    private fun syncTopSyncCompletionData() {
        appScope.launch {
            chatId?.let { chatId ->
                val syncData = getTopAndBottomSyncCompletionData.executeSync(chatId).data
                messagesSyncDataMutableStateFlow.value = messagesSyncDataMutableStateFlow.value.copy(
                    isAllMessagesReceivedFromTop = syncData?.isAllMessagesReceivedFromTop.orFalse()
                )
            }
        }
    }

    /**
     * Collects in viewModelScope on IO, so it ends when the ViewModel is cleared. A failed use
     * case leaves the previous list in the flow.
     */
    private fun loadMessages(acknowledgementKey: String?, chatId: String?) {
        messageLoadingJob?.cancel()
        messageLoadingJob = viewModelScope.launch(Dispatchers.IO) {
            getMessagesUseCase.execute(
                acknowledgementKey,
                chatId
            ).let { flowResult ->
                when {
                    flowResult.isSuccess -> {
                        flowResult.data!!.collect { messages ->
                            messagesMutableStateFlow.value = messages
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs in the application scope; the result is not read.
     */
    private fun refreshMessages(acknowledgementKey: String?, chatId: String?) {
        appScope.launch {
            refreshMessages.execute(acknowledgementKey, chatId)
        }
    }

    /**
     * unreadCount may be null and is passed through unchanged.
     */
    suspend fun updateUnreadCount(chatId: String, unreadCount: Int?) {
        updateConversation.execute(chatId, unreadCount)
    }

    /**
     * The message argument is also used as the conversation id for the chat lookup, the broadcast,
     * both callbacks and queue dismissal.
     */
    fun startNewConversation(
        message: String,
        pkey: String,
        level: Int,
        botPreChatKey: String,
        snapKey: String,
        withSnap: Boolean
    ) {
        // Set before launching, so callers see the flag at once, before the request starts.
        isChatOpeningApiInProgress = true
        appScope.launch {
            // The fourth argument is true only for level 5 or 6. Tracking data is taken from the
            // current activity.
            val result = startNewConversation.execute(
                message,
                null,
                pkey,
                level == 5 || level == 6,
                withSnap,
                botPreChatKey,
                snapKey,
                ZohoSalesIQ.Tracking.getTrackingData(ApplicationManager.getCurrentActivity()),
            )
            if (result.isSuccess) {
                val lbm = LocalBroadcastManager.getInstance(MobilistenInitProvider.getAppContext())
                val chatIntent = Intent("receivelivechat")
                chatIntent.putExtra("message", "refreshchat")
                val currentChat = LiveChatUtil.getChatFromConvID(message)
                // The waiting timer starts only when a local chat exists for the conversation and
                // cannot show its queue.
                if (currentChat != null && !currentChat.canShowQueue()) {
                    chatIntent.putExtra("StartWaitingTimer", true)
                }
                // chid is put even when no chat was found, in which case the extra is null.
                chatIntent.putExtra("chid", currentChat?.chid)
                chatIntent.putExtra("conversation_id", message)
                lbm.sendBroadcast(chatIntent)
                invokeStartChatCallback(message)
            } else {
                val error = result.error
                invokeStartChatCallbackFailure(message, error)
                // Every failure shows a toast here; silent error codes are not checked.
                MobilistenUtil.showToast(
                    ErrorMapper.map(
                        error,
                        ErrorMapper.ErrorSource.Conversations
                    ).message
                )
            }
            // Both outcomes dismiss the queue and then clear the in-progress flag.
            ConversationQueueUi.dismissQueue(message)
            isChatOpeningApiInProgress = false
        }
    }

    fun updateMessageExtras(messageUid: String, extras: Message.Extras) {
        viewModelScope.launch {
            chatId?.let { updateMessageExtras.execute(it, messageUid, extras) }
        }
    }

    fun updateMessageStatus(chatId: String, messageUid: String, status: Message.Status) {
        appScope.launch {
            updateMessageStatus.execute(chatId, messageUid, status)
        }
    }

    /**
     * Runs synchronously. The id falls back to this ViewModel's chatId, then to an empty string,
     * and an empty string is returned when there is no data.
     */
    fun getStatusMessage(
        conversationId: String?,
        callback: GetFlowMessageUseCase.Callback,
    ): String {
        return getFlowMessage.execute(
            conversationId ?: this.chatId.orEmpty(),
            callback
        ).data.orEmpty()
    }

    /**
     * No data from the use case counts as disabled.
     */
    fun isActionEnabled(messageAction: MessageAction): Boolean {
        return messageActionUseCases.execute(messageAction).data.orFalse()
    }

    /**
     * Initiate trigger api
     */
    suspend fun initiateTriggerApi(
        uriPath: String,
        referrer: String? = null,
        isBackNavigation: Boolean = false
    ) = withContext(Dispatchers.IO) {
        // Runs on IO and returns whatever the use case returns.
        initiateTrigger.execute(uriPath, referrer, isBackNavigation)
    }

    fun cancelMessageTransfer(chatId: String, messageUid: String) {
        viewModelScope.launch {
            cancelMessageTransfer.execute(
                chatId,
                messageUid
            )
        }
    }

    /**
     * The use case returns a function, which is called with true and the chat id. The result is
     * false when no chat is set or there is no data.
     */
    suspend fun isFeedbackExpired(): Boolean {
        val chatId = chatId ?: return false
        return isFeedbackExpired.execute().data?.invoke(true, chatId).orFalse()
    }

    /**
     * One job sends all the messages. It is stored under sessionId plus each message id, so
     * cancelling any of those entries cancels the whole combined send. For example, session s1
     * with messages m1 and m2 stores s1_m1 and s1_m2.
     */
    fun sendAllAsSingleMessage(
        chatId: String,
        sessionId: String,
        text: String,
        messages: List<Message>
    ) {
        val job = appScope.launch {
            val result = sendAllMessageAsSingleMessage.execute(
                chatId, sessionId, text, messages
            )
            if (!result.isSuccess) {
                val error = result.error
                if (error.exception !is CancellationException) {
                    if (error.code != MessageSilentError.code) {
                        val uiError = ErrorMapper.map(error, ErrorMapper.ErrorSource.Messages)
                        MobilistenUtil.showToast((if (uiError.code == -1) DefaultError else uiError).message)
                    }
                }
            }
        }
        messages.forEach { message ->
            LiveChatGlobals.sendJobs["${sessionId}_${message.id}"] = job
        }
    }

    /**
     * onSuccess receives the use case's retried flag on success, and false on any failure,
     * cancellation included.
     */
    fun retrySendingMessage(message: Message, onSuccess: ((Boolean) -> Unit)? = null) {
        val job = appScope.launch {
            val result = retrySendingMessageUseCase.execute(
                message.chatId, message.id
            )
            if (result.isSuccess) {
                val isRetried = result.data!!
                onSuccess?.invoke(isRetried)
            }
            if (!result.isSuccess) {
                val error = result.error
                onSuccess?.invoke(false)
                if (error.exception !is CancellationException) {
                    if (error.code != MessageSilentError.code) {
                        val uiError = ErrorMapper.map(error, ErrorMapper.ErrorSource.Messages)
                        MobilistenUtil.showToast((if (uiError.code == -1) DefaultError else uiError).message)
                    }
                }
            }
        }
        // A chained message stores the one job under each chained id, keyed with the message's own
        // chatId.
        if (message.isChainedMessage()) {
            message.extras?.chainedMessageIds?.forEach { chainedId ->
                LiveChatGlobals.sendJobs["${message.chatId}_$chainedId"] = job
            }
        } else {
            // This key combines this ViewModel's chatId field with the message id.
            LiveChatGlobals.sendJobs["$chatId" + "_" + "${message.id}"] = job
        }
    }

    /**
     * With no delay, messages are synced one by one in order. Otherwise, all of them are added at
     * once with scrolling, then each shows as typing for typingDelay or delayMillis seconds before
     * typing is turned off. For example, typingDelay values 2 and 3 give waits of 2000 ms and then
     * 3000 ms, one after the other.
     */
    private suspend fun messageTypingSyncCoroutine(delayMillis: Long?, messages: List<Message>) {
        if (delayMillis == null) {
            messages.forEach {
                syncMessage(it)
            }
        } else {
            addMessages(messages, shouldScroll = true)
            messages.forEach {
                updateMessageTypingStatus(messageId = it.id, chatId = it.chatId, isTyping = true)
                delay((it.meta?.typingDelay ?: delayMillis) * 1000)
                updateMessageTypingStatus(messageId = it.id, chatId = it.chatId)
            }
        }
    }

    /**
     * The callback gets true before the flags change. A null sync data leaves both flags
     * untouched.
     */
    private fun publishSyncData(
        syncDataUpdateCallback: ((Boolean) -> Unit)?,
        messageSyncData: MessageSyncData?
    ) {
        syncDataUpdateCallback?.invoke(true)
        messageSyncData?.let {
            messagesSyncDataMutableStateFlow.value =
                messagesSyncDataMutableStateFlow.value.copy(
                    hasMoreDataAvailableAtBottom = it.hasMoreDataAvailableAtBottom.orFalse(),
                    isAllMessagesReceivedFromTop = it.isAllMessagesReceivedFromTop.orFalse()
                )
        }
    }

    /**
     * Only tells the caller that the sync failed; the flags are not touched here.
     */
    private fun reportSyncFailure(syncDataUpdateCallback: ((Boolean) -> Unit)?) {
        syncDataUpdateCallback?.invoke(false)
    }

    /**
     * Invokes the callback directly with a non-null message; getLastOperatorMessage handles the
     * null case itself.
     */
    private fun deliverMessage(
        messageCallback: (Message) -> Unit,
        message: Message
    ) {
        messageCallback(message)
    }
}
