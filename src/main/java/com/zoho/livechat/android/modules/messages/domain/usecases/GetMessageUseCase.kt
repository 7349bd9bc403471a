/*
 * Sorts a snapshot of the chat's messages by server time, then returns the first for Top or the
 * last otherwise.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** The chat's oldest (Top) or newest (Bottom) message. */
class GetMessageUseCase(private val repository: MessagesRepository) {

    fun execute(acknowledgementKey: String?, chatId: String?, position: Message.Position): ApiResult<Message> {
        // A null chat id gives an empty list, so either position yields Success(null); every
        // position other than Top is treated as Bottom.
        val messages = chatId?.let { repository.messagesNow(it) }.orEmpty().sortedBy { it.serverTime }
        return ApiResult.Success(if (position == Message.Position.Top) messages.firstOrNull() else messages.lastOrNull())
    }
}
