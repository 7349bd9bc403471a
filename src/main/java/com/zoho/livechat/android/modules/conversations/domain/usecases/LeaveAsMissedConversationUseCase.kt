/*
 * Sends the visitor's message for a missed conversation, then reads from the reply whether a
 * conversation started and which chat id it has.
 */
package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.conversations.data.ConversationsDataRepository
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse

class LeaveAsMissedConversationUseCase(private val repository: ConversationsDataRepository) {

    suspend fun execute(
        message: String,
        conversationId: String,
        lastMessageId: String,
        additionalInfo: String?,
        userAttributes: String
    ): ApiResult<LeaveMessageResponse> {
        val result = repository.leaveMessage(
            conversationId,
            mapOf("text" to message, "last_message_id" to lastMessageId, "additional_info" to additionalInfo, "user_attributes" to userAttributes)
        )
        // An error is returned unchanged, with its code, message and cause.
        if (!result.isSuccess) return result.error
        // A success with null data is read as an empty map, which gives started false and a null
        // chat id.
        val data = result.data.orEmpty()
        // Only the Boolean true counts as started, so the string "true" or a missing key gives
        // false; a chat_id that is not a string throws ClassCastException.
        return ApiResult.Success(LeaveMessageResponse(data["conversation_started"] == true, data["chat_id"] as String?))
    }
}
