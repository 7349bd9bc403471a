/*
 * Sends a visitor trigger request for a screen name and visitor id and turns every outcome into a
 * SalesIQResponse instead of throwing. A success with data carries the code, the moreDataAvailable
 * flag and the headers. A missing body or missing data becomes a success with null. A failed
 * status goes through ResponseErrorParser, with the raw error text as fallback, and any thrown
 * exception becomes a throwable response.
 */
package com.zoho.livechat.android.modules.uts.data.remote

import com.zoho.livechat.android.modules.common.JsonSerializer
import com.zoho.livechat.android.modules.common.data.remote.responses.ResponseErrorParser
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import com.zoho.livechat.android.modules.uts.data.remote.services.VisitorTriggerService

class UtsRemoteDataSource {
    /**
     * Created on first access, so the Retrofit service is built only when a request is first sent.
     */
    val service: VisitorTriggerService by lazy { JsonSerializer.getRetrofit().create(VisitorTriggerService::class.java) }

    suspend fun sendUtsRequest(screenName: String, uvid: String): SalesIQResponse<*> {
        return try {
            val response = service.triggerVisitor(screenName, uvid)
            if (response.isSuccessful) {
                // An empty success body, such as a 204 reply, is still reported as success, with
                // null data.
                val body: SalesIQRestResponse<*> = response.body() ?: return SalesIQResponse.success(null, response.code())
                try {
                    body.data?.let {
                        SalesIQResponse.success(
                            body.data,
                            response.code(),
                            body.moreDataAvailable,
                            response.raw().headers.toMap()
                        )
                    } ?: SalesIQResponse.success(null, response.code())
                } catch (ex: Throwable) {
                    // Building the success response failed; fall back to the error parsed from the response
                    ResponseErrorParser.parseError(response, JsonSerializer.getGson())?.let { errorFromBody ->
                        SalesIQResponse.fromError(errorFromBody, response.code())
                    } ?: SalesIQResponse.fromThrowable(Exception(body.toString()))
                }
            } else {
                // A failed response without an error body yields a throwable response with no
                // message.
                val errorBody = response.errorBody() ?: return SalesIQResponse.fromThrowable(Exception())
                ResponseErrorParser.parseError(response, JsonSerializer.getGson())?.let { errorFromBody ->
                    SalesIQResponse.fromError(errorFromBody, response.code())
                } ?: SalesIQResponse.fromThrowable(Exception(errorBody.string()))
            }
        } catch (ex: Throwable) {
            SalesIQResponse.fromThrowable(ex)
        }
    }

}
