/*
 * Fetches the chat's messages from the server with no time bound and no limit, and returns the
 * repository's sync result.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData

/** Fetches the conversation's newest messages from the server into the chat. */
class RefreshMessagesUseCase(private val repository: MessagesRepository) {

    /**
     * If either id is missing, the result is an Error and no request is made.
     */
    suspend fun execute(acknowledgementKey: String?, chatId: String?): ApiResult<MessageSyncData> =
        if (acknowledgementKey == null || chatId == null) ApiResult.Error(null, "No conversation")
        else repository.fetchMessages(acknowledgementKey, chatId, null, null)
}
