package com.zoho.livechat.android.modules.common.domain.repositories.entities

/**
 * An error with its code, as the chat server reports one.
 */
open class SalesIQError(val code: Int, val message: String?) {

    /** A window view of the SDK could not be taken off the screen. */
    class ViewRemovalFailed : SalesIQError(-1, "The view could not be removed")
}
