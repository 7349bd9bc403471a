/*
 * Sends a visitor's JWT for login or logout and turns the HTTP outcome into a SalesIQResponse.
 * Both calls send the same JSON body built from the token and app id, then follow one path: a
 * failed status becomes a parsed error or a throwable wrapping the error body text, a missing body
 * or data gives a success with null data, and data gives a success with the code, more-data flag
 * and headers. Since runCatching is inline, returns inside it leave the method directly.
 */
package com.zoho.livechat.android.modules.jwt.data.remote

import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.JsonSerializer
import com.zoho.livechat.android.modules.common.data.remote.responses.ResponseErrorParser
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

internal class JwtRemoteDataSource {

    /**
     * Created once per instance from the shared Retrofit client.
     */
    private val jwtService: JwtRemoteApi =
        JsonSerializer.getRetrofit().create(JwtRemoteApi::class.java)

    suspend fun postJwtToken(
        screenName: String,
        appId: String,
        token: String
    ): SalesIQResponse<*> {
        val result = runCatching {

            val response = jwtService.authenticate(
                screenName,
                buildRequestBody(token, appId)
            )

            if (!response.isSuccessful) {
                // Here runCatching completes with null, so the method ends on its last line with a
                // bare Exception.
                val errorBody = response.errorBody()
                    ?: return@runCatching null

                val parsedError = ResponseErrorParser.parseError(response, JsonSerializer.getGson())
                    ?.let { SalesIQResponse.fromError(it, response.code()) }

                // If the error cannot be parsed, the raw error body text becomes the exception
                // message.
                return parsedError ?: SalesIQResponse.fromThrowable(Exception(errorBody.string()))
            }

            val responseBody = response.body()
                ?: return SalesIQResponse.success(null, response.code())

            // Anything thrown while building the success result falls back to parsing the response
            // as an error, then to the body's string form.
            return try {
                responseBody.data?.let { data ->
                    SalesIQResponse.success(
                        data,
                        response.code(),
                        responseBody.moreDataAvailable,
                        response.raw().headers.toMap()
                    )
                } ?: SalesIQResponse.success(null, response.code())
            } catch (exception: Throwable) {
                ResponseErrorParser.parseError(response, JsonSerializer.getGson())
                    ?.let { SalesIQResponse.fromError(it, response.code()) }
                    ?: SalesIQResponse.fromThrowable(Exception(responseBody.toString()))
            }
        }
        // Reached only when the block did not return: with the caught exception, or a new empty
        // Exception for a missing error body.
        return SalesIQResponse.fromThrowable(result.exceptionOrNull() ?: Exception())
    }

    /**
     * Produces a JSON object such as {"token":"abc","app_id":"x1"}.
     */
    private fun buildRequestBody(token: String, appId: String): RequestBody {
        return JsonObject().apply {
            addProperty("token", token)
            addProperty("app_id", appId)
        }.toString().toRequestBody(jsonMediaType())
    }

    private fun jsonMediaType(): MediaType? {
        return "application/json".toMediaTypeOrNull()
    }

    suspend fun postJwtLogout(
        screenName: String,
        appId: String,
        token: String
    ): SalesIQResponse<*> {
        // Same flow as postJwtToken, against the logout endpoint.
        val result = runCatching {

            val response = jwtService.logout(
                screenName,
                buildRequestBody(token, appId)
            )

            if (!response.isSuccessful) {
                val errorBody = response.errorBody()
                    ?: return@runCatching null

                val parsedError = ResponseErrorParser.parseError(response, JsonSerializer.getGson())
                    ?.let { SalesIQResponse.fromError(it, response.code()) }

                return parsedError ?: SalesIQResponse.fromThrowable(Exception(errorBody.string()))
            }

            val responseBody = response.body()
                ?: return SalesIQResponse.success(null, response.code())

            return try {
                responseBody.data?.let { data ->
                    SalesIQResponse.success(
                        data,
                        response.code(),
                        responseBody.moreDataAvailable,
                        response.raw().headers.toMap()
                    )
                } ?: SalesIQResponse.success(null, response.code())
            } catch (exception: Throwable) {
                ResponseErrorParser.parseError(response, JsonSerializer.getGson())
                    ?.let { SalesIQResponse.fromError(it, response.code()) }
                    ?: SalesIQResponse.fromThrowable(Exception(responseBody.toString()))
            }
        }
        return SalesIQResponse.fromThrowable(result.exceptionOrNull() ?: Exception())
    }
}
