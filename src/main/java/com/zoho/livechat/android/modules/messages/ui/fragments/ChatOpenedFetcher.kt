/*
 * Loads the current chat's visitor payload on the IO dispatcher, then reports it to
 * ConversationQueueUi as a successful start-chat result for the current conversation id.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.common.ui.result.entities.ResultWrapper
import com.zoho.livechat.android.modules.conversations.ui.ConversationQueueUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ChatOpenedFetcher(
    private val fragment: ChatMessagesFragment
) {
    suspend operator fun invoke() {
        val payload = withContext(Dispatchers.IO) {
            ChatWithAnyIdFetcher(fragment)()
        }
        if (payload != null) {
            val convId = fragment.currentChat()?.convID
            ConversationQueueUi.handleStartChat(
                convId ?: return,
                ResultWrapper.success(payload)
            )
        }
    }
}
