/*
 * Picks the newest message of a chat from a current snapshot of the repository, and always wraps
 * the answer in Success.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * A null chat id or an empty chat gives Success(null). Newest means the largest serverTime; with
 * operatorOnly, messages whose sender equals the visitor's anonymous id are dropped before that
 * choice.
 */
class GetLastMessageUseCase(private val repository: MessagesRepository) {

    /** The newest message; with operatorOnly, the newest one that the visitor did not send. */
    fun execute(acknowledgementKey: String?, chatId: String?, operatorOnly: Boolean): ApiResult<Message?> =
        ApiResult.Success(chatId?.let { repository.messagesNow(it) }.orEmpty()
            .filter { !operatorOnly || it.sender != LiveChatUtil.getAnnonID() }.maxByOrNull { it.serverTime })
}
