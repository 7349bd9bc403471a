/*
 * Returns, wrapped in Success, a function that takes a flag and a chat id and judges the chat by
 * looking it up.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.utils.LiveChatUtil

/** The check whether a chat's feedback may no longer be given: its chat is gone or closed. */
class IsFeedbackExpiredUseCase(private val repository: MessagesRepository) {

    /**
     * A chat that cannot be found, or that has no status, counts as expired; otherwise the result
     * is true only for status 4, so the verdict is never null.
     */
    fun execute(): ApiResult<(Boolean, String) -> Boolean?> =
        ApiResult.Success { _, chatId -> LiveChatUtil.getChat(chatId)?.status?.let { it == 4 } ?: true }
}
