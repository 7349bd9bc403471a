/*
 * Pulls the server's error object out of a failed Retrofit response. Any missing or malformed
 * piece makes the result null instead of an exception.
 */
package com.zoho.livechat.android.modules.common.data.remote.responses

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.domain.repositories.entities.SalesIQError
import retrofit2.Response

object ResponseErrorParser {

    /**
     * The server's error, {"error": {"code": ..., "message": ...}}, from the response's error body,
     * or null when it holds none. The body stays unread for the caller.
     */
    @JvmStatic
    fun parseError(response: Response<*>, gson: Gson): SalesIQError? = runCatching {
        // peek() reads a copy of the buffered source rather than consuming it; a response with no
        // error body returns null at once.
        val text = response.errorBody()?.source()?.peek()?.readUtf8() ?: return null
        val error = gson.fromJson(text, JsonObject::class.java).getAsJsonObject("error")
        // A missing "error" object or "code" throws NullPointerException, which runCatching turns
        // into null; a missing "message" only gives a null message.
        SalesIQError(error.get("code").asInt, error.get("message")?.asString)
    }.getOrNull()
}
