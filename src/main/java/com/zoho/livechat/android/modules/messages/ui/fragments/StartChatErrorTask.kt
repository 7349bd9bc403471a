/*
 * Reports a failed start-chat request to the conversation queue UI. The code and message become an
 * error ResultWrapper, which is filed under the conversation id of the fragment's current chat;
 * the fragment is read only for that id.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.common.ui.result.entities.ResultErrors
import com.zoho.livechat.android.modules.common.ui.result.entities.ResultWrapper
import com.zoho.livechat.android.modules.conversations.ui.ConversationQueueUi

internal class StartChatErrorTask(
    private val fragment: ChatMessagesFragment,
    private val code: Int,
    private val message: String?
) {
    /**
     * Reports an API failure with this code and message to the conversation queue. The
     * conversation id may be null if no chat is open.
     */
    suspend operator fun invoke() {
        val convId = fragment.currentChat()?.convID
        // The Elvis return leaves before handleStartChat is called, so without a conversation id
        // the error goes nowhere.
        ConversationQueueUi.handleStartChat(
            convId ?: return,
            ResultWrapper.error(
                ResultErrors.ResultError(
                    code = code,
                    message = message
                )
            )
        )
    }
}
