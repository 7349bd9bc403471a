/*
 * Resends a stored failed message: it marks the message as sending, sends it to its conversation,
 * then records sent or failed according to the result.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** Sends a failed message again; false when it had not failed. */
class RetrySendingMessageUseCase(private val repository: MessagesRepository) {

    suspend fun execute(chatId: String, messageId: String): ApiResult<Boolean> {
        // Only a message with that id and a Failure status qualifies, so a message that is already
        // sending or sent is not sent a second time.
        val message = repository.messagesNow(chatId).find { it.id == messageId && it.status == Message.Status.Failure }
        // A failed message without a conversation id also gives Success(false), and its status is
        // left alone.
        val conversationId = message?.conversationId ?: return ApiResult.Success(false)
        repository.update(chatId, messageId) { it.copy(status = Message.Status.Sending) }
        val result = repository.send(conversationId, message)
        repository.update(chatId, messageId) { it.copy(status = if (result.isSuccess) Message.Status.Sent else Message.Status.Failure) }
        // On failure the error from the send result is returned, and the message stays marked as
        // failed.
        return if (result.isSuccess) ApiResult.Success(true) else result.error
    }
}
