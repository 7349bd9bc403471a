/*
 * Stores an incoming message and then, if asked, reports it read, but only when it has a
 * conversation id and was not sent by this visitor.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil

/** Keeps a message in its chat, and marks it read unless told not to. */
class SyncMessageUseCase(private val repository: MessagesRepository) {

    suspend fun execute(message: Message, shouldReadMessage: Boolean): ApiResult<Any?> {
        repository.save(listOf(message))
        val conversationId = message.conversationId
        // The visitor's own messages, and messages without a conversation, are saved but not
        // reported; the result for them is Success(null).
        return if (shouldReadMessage && conversationId != null && message.sender != LiveChatUtil.getAnnonID()) {
            // The unique id is used when present, and the local id otherwise.
            repository.read(conversationId, message.uniqueID ?: message.id)
        } else ApiResult.Success(null)
    }

    /**
     * Calling the object directly always asks for the read.
     */
    suspend operator fun invoke(message: Message) = execute(message, true)
}
