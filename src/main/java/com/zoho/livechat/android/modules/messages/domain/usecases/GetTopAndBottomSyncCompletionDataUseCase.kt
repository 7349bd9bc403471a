/*
 * Wraps the repository's stored sync state for a chat in Success; the call is synchronous and
 * never returns an Error.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData

/** What the last sync of the chat learned; none before it. */
class GetTopAndBottomSyncCompletionDataUseCase(private val repository: MessagesRepository) {

    fun executeSync(chatId: String): ApiResult<MessageSyncData> = ApiResult.Success(repository.syncData(chatId))
}
