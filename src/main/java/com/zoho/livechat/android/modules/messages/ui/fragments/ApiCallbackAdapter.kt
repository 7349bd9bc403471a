/*
 * Forwards transcript-email errors, with their code, to the fragment's showSendError; success and
 * completion do nothing.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.api.TranscriptEmailCallback

internal class ApiCallbackAdapter(private val fragment: ChatMessagesFragment) : TranscriptEmailCallback {
    override fun onError(error: String?, code: Int, message: String?) {
        // The message argument is not passed on; only error and code reach the fragment.
        fragment.showSendError(error, code)
    }

    override fun onSuccess() {}
    override fun onComplete() {}
}
