/*
 * Reads a per-action boolean from the shared preferences, under a key built from the action's
 * lowercased name.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction

/** Whether the portal lets visitors take the action on their messages; all do unless a setting says no. */
class MessageActionUseCases(private val repository: MessagesRepository) {

    /**
     * For Edit the key is message_action_edit; a missing key and missing preferences both give
     * true.
     */
    fun execute(action: MessageAction): ApiResult<Boolean> =
        ApiResult.Success(ChatConfig.getPreferences()?.getBoolean("message_action_" + action.name.lowercase(), true) ?: true)
}
