/*
 * Wraps ConversationsService's three calls, giving each the current screen name, and call folds
 * every response or exception into an ApiResult. Drafts live only in memory, in a thread-safe map
 * keyed by chat id. getInstance keeps one repository per Application object.
 */
package com.zoho.livechat.android.modules.conversations.data

import android.app.Application
import com.zoho.livechat.android.modules.common.JsonSerializer
import com.zoho.livechat.android.modules.common.data.remote.responses.ResponseErrorParser
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.conversations.data.remote.services.ConversationsService
import com.zoho.livechat.android.utils.LiveChatUtil
import retrofit2.Response
import java.util.concurrent.ConcurrentHashMap

/**
 * The visitor's conversations on the chat server, and their drafts kept here by chat id.
 */
class ConversationsDataRepository private constructor(private val application: Application?) {

    /**
     * Held in memory only, so drafts end with the process; saving again under the same chat id
     * replaces the earlier draft.
     */
    private val drafts = ConcurrentHashMap<String, String>()
    /**
     * A getter, so each access fetches the current Retrofit and creates a new service, and a base
     * URL change takes effect on the next call.
     */
    private val service get() = JsonSerializer.getRetrofit().create(ConversationsService::class.java)

    fun saveDraft(chatId: String, draft: String) {
        drafts[chatId] = draft
    }

    fun draft(chatId: String): String? = drafts[chatId]

    suspend fun start(conversation: Map<String, Any?>) = call { service.startConversation(LiveChatUtil.getScreenName(), conversation) }

    suspend fun leaveMessage(conversationId: String, message: Map<String, Any?>) =
        call { service.leaveMessage(LiveChatUtil.getScreenName(), conversationId, message) }

    suspend fun join(conversationId: String, chatId: String?) =
        call { service.join(LiveChatUtil.getScreenName(), conversationId, mapOf("chat_id" to chatId)) }

    private suspend fun call(request: suspend () -> Response<SalesIQRestResponse<Map<String, Any?>>>): ApiResult<Map<String, Any?>> = try {
        val response = request()
        // A 2xx reply with an empty body or no "data" still counts as success, with null data.
        if (response.isSuccessful) ApiResult.Success(response.body()?.data)
        else ResponseErrorParser.parseError(response, JsonSerializer.getGson())
            ?.let { ApiResult.Error(it.code, it.message) } ?: ApiResult.Error(response.code(), response.message())
    } catch (e: Exception) {
        // Cancellation is rethrown so that coroutine cancellation still propagates; every other
        // exception becomes Error(null, message, e).
        if (e is kotlinx.coroutines.CancellationException) throw e
        ApiResult.Error(null, e.message, e)
    }

    companion object {
        private var instance: ConversationsDataRepository? = null

        /** One repository for the application. */
        @JvmStatic
        @Synchronized
        fun getInstance(application: Application?): ConversationsDataRepository =
            instance?.takeIf { it.application === application } ?: ConversationsDataRepository(application).also { instance = it }
    }
}
