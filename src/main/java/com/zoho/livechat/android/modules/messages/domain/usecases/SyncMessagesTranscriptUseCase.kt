/*
 * Turns a paging request into a repository fetch. For a Top request the given top id is looked up
 * in the chat to find its server time, which limits the fetch to older messages. A Bottom request,
 * or an id not found, fetches without that limit.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData

/**
 * Fetches a conversation's messages into its chat (chid): topId is the oldest message shown (its
 * unique id, for older ones; null for the newest).
 */
class SyncMessagesTranscriptUseCase(private val repository: MessagesRepository) {

    suspend fun execute(
        topId: String?,
        conversationId: String?,
        chid: String?,
        chatId: String?,
        session: String?,
        pastLimit: Long?,
        futureLimit: Long?,
        hasTypingStartTime: Boolean,
        position: Position
    ): ApiResult<MessageSyncData> {
        // If either id is missing, the result is an Error and no request is made.
        if (conversationId == null || chid == null) return ApiResult.Error(null, "No conversation")
        // Example: topId m5 stored with serverTime 1000 fetches messages before 1000, up to
        // pastLimit of them.
        val before = if (position == Position.Top) topId?.let { repository.findMessage(chid, it)?.serverTime } else null
        return repository.fetchMessages(conversationId, chid, before, pastLimit)
    }

    enum class Position { Top, Bottom }

    enum class SyncTranscriptCallerType { Initial, Reconnection }
}
