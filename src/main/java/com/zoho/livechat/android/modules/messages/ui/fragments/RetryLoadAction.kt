/*
 * No-argument action that calls the fragment's retryLoad with the index given at construction.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

internal class RetryLoadAction(
        private val index: Int,
        private val fragment: ChatMessagesFragment
) : Function0<Unit> {
    override fun invoke() {
        fragment.retryLoad(index)
    }
}
