/*
 * Declares the Retrofit endpoints for a conversation's messages under the visitor's screen name
 * and the conversation id. Every call suspends and returns the raw Response, so the caller checks
 * the HTTP status and unwraps SalesIQRestResponse itself. Messages come back as untyped maps
 * rather than model classes. Request bodies are string maps, so every value sent must already be a
 * string or null. Retrofit leaves a null before or limit out of the query.
 */
package com.zoho.livechat.android.modules.messages.data.remote.services

import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The chat server's message calls (Retrofit). A message travels as {"id", "sender", "display_name",
 * "text", "type", "time", "event"}.
 */
interface MessagesService {

    /** The conversation's messages, newest first; those older than `before` (a server time) when given. */
    @GET("/visitor/v2/{screen_name}/conversations/{conversation_id}/messages")
    suspend fun getMessages(
        @Path("screen_name") screenName: String?,
        @Path("conversation_id") conversationId: String,
        @Query("before") before: Long?,
        @Query("limit") limit: Long?
    ): Response<SalesIQRestResponse<List<Map<String, Any?>>>>

    /**
     * Posts the new message as a body map and answers with the stored message as a map.
     */
    @POST("/visitor/v2/{screen_name}/conversations/{conversation_id}/messages")
    suspend fun sendMessage(
        @Path("screen_name") screenName: String?,
        @Path("conversation_id") conversationId: String,
        @Body message: Map<String, String?>
    ): Response<SalesIQRestResponse<Map<String, Any?>>>

    /**
     * Sends the given fields with PUT to the message named by message_id.
     */
    @PUT("/visitor/v2/{screen_name}/conversations/{conversation_id}/messages/{message_id}")
    suspend fun editMessage(
        @Path("screen_name") screenName: String?,
        @Path("conversation_id") conversationId: String,
        @Path("message_id") messageId: String,
        @Body message: Map<String, String?>
    ): Response<SalesIQRestResponse<Map<String, Any?>>>

    /**
     * DELETE carries no body; only the path ids name the message.
     */
    @DELETE("/visitor/v2/{screen_name}/conversations/{conversation_id}/messages/{message_id}")
    suspend fun deleteMessage(
        @Path("screen_name") screenName: String?,
        @Path("conversation_id") conversationId: String,
        @Path("message_id") messageId: String
    ): Response<SalesIQRestResponse<Map<String, Any?>>>

    /**
     * Posts to the message's read path with no body.
     */
    @POST("/visitor/v2/{screen_name}/conversations/{conversation_id}/messages/{message_id}/read")
    suspend fun readMessage(
        @Path("screen_name") screenName: String?,
        @Path("conversation_id") conversationId: String,
        @Path("message_id") messageId: String
    ): Response<SalesIQRestResponse<Map<String, Any?>>>
}
