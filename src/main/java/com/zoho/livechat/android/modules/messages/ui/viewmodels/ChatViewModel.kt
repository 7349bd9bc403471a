package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.common.data.repositories.CommonDataRepository
import com.zoho.livechat.android.modules.conversations.data.ConversationsDataRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.modules.uts.data.UTSRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.salesiqembed.ktx.orFalse
import kotlinx.coroutines.delay

internal class ChatViewModel : androidx.lifecycle.ViewModel() {

    class CommonRepositoryProvider : Function0<CommonDataRepository> {
        /**
         * Each invoke looks up the repository again through getInstance.
         */
        override fun invoke() = CommonDataRepository.getInstance(MobilistenInitProvider.application())

        companion object {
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

    private suspend fun messageTypingSyncCoroutine(delayMillis: Long?, messages: List<Message>) {
        // A null delay skips the typing animation and syncs each message directly.
        if (delayMillis == null) {
            messages.forEach {
                syncMessage(it)
            }
        } else {
            // With a delay, messages are added and scrolled to first, then each one shows as
            // typing in turn before the next starts.
            addMessages(messages, shouldScroll = true)
            messages.forEach {
                updateMessageTypingStatus(messageId = it.id, chatId = it.chatId, isTyping = true)
                // The per-message typingDelay overrides delayMillis, and either value is taken as
                // seconds: 2 gives delay(2000).
                delay((it.meta?.typingDelay ?: delayMillis) * 1000)
                updateMessageTypingStatus(messageId = it.id, chatId = it.chatId)
            }
        }
    }

    private fun syncDataUpdateCoroutine(
        syncDataUpdateCallback: ((Boolean) -> Unit)?,
        messageSyncData: MessageSyncData?
    ) {
        // The callback fires with true even when messageSyncData is null.
        syncDataUpdateCallback?.invoke(true)
        messageSyncData?.let {
            // A null flag from the sync data becomes false, and copy keeps the other state fields
            // unchanged.
            messagesSyncDataMutableStateFlow.value =
                messagesSyncDataMutableStateFlow.value.copy(
                    hasMoreDataAvailableAtBottom = it.hasMoreDataAvailableAtBottom.orFalse(),
                    isAllMessagesReceivedFromTop = it.isAllMessagesReceivedFromTop.orFalse()
                )
        }
    }

    private fun callbackFalseCoroutine(syncDataUpdateCallback: ((Boolean) -> Unit)?) {
        syncDataUpdateCallback?.invoke(false)
    }

    private fun messageCallbackCoroutine(
        messageCallback: (Message) -> Unit,
        message: Message
    ) {
        messageCallback(message)
    }
}
