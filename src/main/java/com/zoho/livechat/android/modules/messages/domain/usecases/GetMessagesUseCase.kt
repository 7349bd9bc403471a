/*
 * Exposes the repository's message flow for a chat, either whole or narrowed to one message type
 * by filtering each emitted list.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** A chat's messages as they change. */
class GetMessagesUseCase(private val repository: MessagesRepository) {

    /**
     * A null chat id gives an Error instead of a flow; otherwise the repository's flow is returned
     * as it is.
     */
    fun execute(acknowledgementKey: String?, chatId: String?): ApiResult<Flow<List<Message?>?>> =
        chatId?.let { ApiResult.Success(repository.messages(it)) } ?: ApiResult.Error(null, "No chat")

    /** Only the messages of one type. */
    fun execute(acknowledgementKey: String?, chatId: String, type: Message.MessageType): ApiResult<Flow<List<Message?>>> =
        ApiResult.Success(repository.messages(chatId).map { messages -> messages.filter { it.messageType == type } })
}
