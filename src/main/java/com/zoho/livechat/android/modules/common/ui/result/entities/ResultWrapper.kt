/*
 * Result for the host app: the private constructor and its two factories keep data and error
 * apart, and isSuccess only checks that there is no error.
 */
package com.zoho.livechat.android.modules.common.ui.result.entities

/** What is handed to the host app: its data, or an error. */
class ResultWrapper<out T> private constructor(val data: T?, val error: ResultErrors.ResultError?) {

    val isSuccess: Boolean get() = error == null

    companion object {
        fun <T> success(data: T): ResultWrapper<T> = ResultWrapper(data, null)

        fun <T> error(error: ResultErrors.ResultError): ResultWrapper<T> = ResultWrapper(null, error)
    }
}

object ResultErrors {

    data class ResultError(val code: Int, val message: String?)

    /**
     * Shared fallback with code -1 for failures that carry no specific error.
     */
    val unknownError = ResultError(-1, "Unknown error")
}
