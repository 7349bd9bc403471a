/*
 * Finds the chat for a conversation id through LiveChatUtil and returns that chat's saved draft.
 */
package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.conversations.data.ConversationsDataRepository
import com.zoho.livechat.android.utils.LiveChatUtil

/** The conversation's draft, the text it shows while it waits to go on. */
class GetFlowMessageUseCase(private val repository: ConversationsDataRepository) {

    /**
     * The result is always a Success: an unknown chat, or a chat with no draft, gives
     * Success(null).
     */
    fun execute(conversationId: String, callback: Callback): ApiResult<String> =
        ApiResult.Success(LiveChatUtil.getChatWithAnyId(conversationId)?.chid?.let { repository.draft(it) })

    interface Callback
}
