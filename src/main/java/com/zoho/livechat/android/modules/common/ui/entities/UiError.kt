/*
 * Errors as shown to the visitor: fixed instances for a generic message and for silent server
 * codes, plus a mapper from repository errors.
 */
package com.zoho.livechat.android.modules.common.ui.entities

import com.zoho.livechat.android.modules.common.result.ApiResult

/** An error as the visitor is told of it; code -1 when the server gave none. */
open class UiError(val code: Int, val message: String?)

object DefaultError : UiError(-1, "Something went wrong. Please try again.")

/** The server's codes for errors that the visitor need not be shown. */
object ConversationSilentError : UiError(1301, null)

object MessageSilentError : UiError(1302, null)

object SyncSilentError : UiError(1303, null)

object ErrorMapper {

    enum class ErrorSource { Conversations, Messages }

    /**
     * A null code becomes -1 and a null message becomes the generic text, so Error(null, null)
     * maps to UiError(-1, DefaultError.message).
     */
    fun map(error: ApiResult.Error, source: ErrorSource): UiError = UiError(error.code ?: -1, error.message ?: DefaultError.message)
}
