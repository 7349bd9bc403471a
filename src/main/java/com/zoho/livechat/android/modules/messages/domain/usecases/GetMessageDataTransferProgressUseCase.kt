/*
 * Derives a live stream of the chat's messages that carry a progress value in their extras,
 * passing each emitted list through a filter.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The chat's messages whose file is still on its way. */
class GetMessageDataTransferProgressUseCase(private val repository: MessagesRepository) {

    /**
     * A null chat id gives an Error instead of a flow; a message drops out of the stream once its
     * extras, or their progress, become null.
     */
    fun execute(chatId: String?): ApiResult<Flow<List<Message>>> =
        chatId?.let { id -> ApiResult.Success(repository.messages(id).map { messages -> messages.filter { it.extras?.progress != null } }) }
            ?: ApiResult.Error(null, "No chat")
}
