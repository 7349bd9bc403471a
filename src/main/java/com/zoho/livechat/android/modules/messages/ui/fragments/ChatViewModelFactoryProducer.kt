/*
 * Lets code that wants a plain no-argument function get ChatMessagesFragment's view model factory
 * by invoking this single object.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

internal object ChatViewModelFactoryProducer : () -> ChatMessagesFragment.ChatViewModelFactory{
    /**
     * Returns a new factory on each call.
     */
    override fun invoke(): ChatMessagesFragment.ChatViewModelFactory = ChatMessagesFragment.ChatViewModelFactory()
}
