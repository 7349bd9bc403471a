/*
 * Two-case result: Success holds possibly null data, and Error holds a code, a message and an
 * optional cause. The accessors let callers narrow the result without writing a when.
 */
package com.zoho.livechat.android.modules.common.result

/**
 * What a repository hands back: data on success, an Error otherwise.
 */
sealed class ApiResult<out T> {

    class Success<out T>(val value: T?) : ApiResult<T>()

    class Error(val code: Int?, val message: String?, val exception: Throwable? = null) : ApiResult<Nothing>()

    val isSuccess: Boolean get() = this is Success

    /**
     * Null both for an Error and for a Success whose value is null, so check isSuccess to tell the
     * two apart.
     */
    val data: T? get() = (this as? Success)?.value

    /**
     * Only for a result that is not a success.
     */
    val error: Error get() = this as Error
}
