package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData

/**
 * Fetches a conversation's messages into its chat: topId, bottomId and uniqueId are the oldest
 * message shown (its unique id, for older ones; null for the newest), the conversation id and the
 * chat id.
 */
class SyncMessagesTranscriptUseCase(private val repository: MessagesRepository) {

    suspend fun execute(
        topId: String?,
        bottomId: String?,
        uniqueId: String?,
        chatId: String?,
        session: String?,
        pastLimit: Long?,
        futureLimit: Long?,
        hasTypingStartTime: Boolean,
        position: Position
    ): ApiResult<MessageSyncData> {
        if (bottomId == null || uniqueId == null) return ApiResult.Error(null, "No conversation")
        val before = if (position == Position.Top) topId?.let { repository.findMessage(uniqueId, it)?.serverTime } else null
        return repository.fetchMessages(bottomId, uniqueId, before, pastLimit)
    }

    enum class Position { Top, Bottom }

    enum class SyncTranscriptCallerType { Initial, Reconnection }
}
