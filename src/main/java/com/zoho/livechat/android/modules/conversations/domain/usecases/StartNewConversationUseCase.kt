/*
 * Packs the arguments into the body map of the start call and returns the repository's ApiResult
 * unchanged.
 */
package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.conversations.data.ConversationsDataRepository

/** Opens the conversation on the chat server. */
class StartNewConversationUseCase(private val repository: ConversationsDataRepository) {

    /**
     * The keys are the server's snake_case names, so botPreChatKey goes out as "bot_prechat_key";
     * a null question or trackingData goes into the map as a null value.
     */
    suspend fun execute(
        conversationId: String,
        question: String?,
        pkey: String,
        isBotLevel: Boolean,
        withSnap: Boolean,
        botPreChatKey: String,
        snapKey: String,
        trackingData: Map<String, Any?>?
    ): ApiResult<Map<String, Any?>> = repository.start(
        mapOf(
            "id" to conversationId, "question" to question, "pkey" to pkey, "is_bot_level" to isBotLevel,
            "with_snap" to withSnap, "bot_prechat_key" to botPreChatKey, "snap_key" to snapKey, "tracking" to trackingData
        )
    )
}
