/*
 * Retrofit interface for three POST calls under the visitor's conversations path: start one, leave
 * a message on a missed one, and join one. Gson serializes each Map body, and each reply is the
 * data/more_data_available envelope wrapped in a Response, so HTTP errors return normally instead
 * of throwing.
 */
package com.zoho.livechat.android.modules.conversations.data.remote.services

import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The chat server's conversation calls (Retrofit). */
interface ConversationsService {

    /**
     * The paths begin with "/", so Retrofit resolves them from the host root and ignores any path
     * in the base URL.
     */
    @POST("/visitor/v2/{screen_name}/conversations")
    suspend fun startConversation(@Path("screen_name") screenName: String?, @Body conversation: Map<String, Any?>): Response<SalesIQRestResponse<Map<String, Any?>>>

    /** Leaves a message for a conversation that no operator took. */
    @POST("/visitor/v2/{screen_name}/conversations/{conversation_id}/missed")
    suspend fun leaveMessage(@Path("screen_name") screenName: String?, @Path("conversation_id") conversationId: String, @Body message: Map<String, Any?>): Response<SalesIQRestResponse<Map<String, Any?>>>

    /**
     * The join body carries only chat_id; with the default Gson, a null value is left out of the
     * JSON.
     */
    @POST("/visitor/v2/{screen_name}/conversations/{conversation_id}/join")
    suspend fun join(@Path("screen_name") screenName: String?, @Path("conversation_id") conversationId: String, @Body chat: Map<String, Any?>): Response<SalesIQRestResponse<Map<String, Any?>>>
}
