/*
 * Carries one server call's outcome in one of three shapes, each chosen by a factory: data with
 * its HTTP code, a parsed server error with its code, or a thrown exception. toApiResult converts
 * any of them into the ApiResult that repositories hand back.
 */
package com.zoho.livechat.android.modules.common.data.remote.responses

import com.zoho.livechat.android.modules.common.domain.repositories.entities.SalesIQError
import com.zoho.livechat.android.modules.common.result.ApiResult

/**
 * The outcome of a call to the chat server: its data, or the server's error, or what was thrown.
 */
class SalesIQResponse<out T> private constructor(
    val data: T?,
    val code: Int?,
    val moreDataAvailable: Boolean?,
    val headers: Map<String, String>?,
    val error: SalesIQError?,
    val exception: Throwable?
) {
    /**
     * Success only means that neither an error nor an exception was set, so success(null, 200)
     * with no data still counts as a success.
     */
    val isSuccess: Boolean get() = error == null && exception == null

    /**
     * On failure the server error's code wins over the HTTP code, and its message wins over the
     * exception's. For example, fromError(SalesIQError(1301, null), 400) gives Error(1301, null,
     * null), because the message falls back to an exception that is null.
     */
    fun toApiResult(): ApiResult<T> = if (isSuccess) ApiResult.Success(data)
    else ApiResult.Error(error?.code ?: code, error?.message ?: exception?.message, exception)

    companion object {
        @JvmStatic
        @JvmOverloads
        fun <T> success(data: T?, code: Int, moreDataAvailable: Boolean? = null, headers: Map<String, String>? = null) =
            SalesIQResponse(data, code, moreDataAvailable, headers, null, null)

        @JvmStatic
        fun fromError(error: SalesIQError, code: Int): SalesIQResponse<Nothing> =
            SalesIQResponse(null, code, null, null, error, null)

        // Leaves the code null, so toApiResult yields Error(null, throwable.message, throwable).
        @JvmStatic
        fun fromThrowable(throwable: Throwable): SalesIQResponse<Nothing> =
            SalesIQResponse(null, null, null, null, null, throwable)
    }
}
