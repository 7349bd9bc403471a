/*
 * Builds one visitor message from the given text under the session id and sends it to the
 * conversation of the first listed message that has one. Every listed message then takes the
 * outcome of that send as its status.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil

/** Sends the text of several messages as one; they show as sent, or failed, together. */
class SendAllMessageAsSingleMessageUseCase(private val repository: MessagesRepository) {

    suspend fun execute(chatId: String, sessionId: String, text: String, messages: List<Message>): ApiResult<Message> {
        // When none of the messages has a conversation id, nothing is sent and no status changes.
        val conversationId = messages.firstNotNullOfOrNull { it.conversationId } ?: return ApiResult.Error(null, "No conversation")
        val result = repository.send(conversationId, Message(id = sessionId, chatId = chatId, sender = LiveChatUtil.getAnnonID(), content = text))
        val status = if (result.isSuccess) Message.Status.Sent else Message.Status.Failure
        // Each listed message is updated by its own id; the combined message is not saved here.
        messages.forEach { message -> repository.update(chatId, message.id) { it.copy(status = status) } }
        return result
    }
}
