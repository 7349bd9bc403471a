/*
 * Passes the fragment's current chat, which may be null, to ConversationProvider.syncConversation.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.provider.ConversationProvider

internal class ConversationSyncer(
    private val fragment: ChatMessagesFragment
) {
    operator fun invoke() {
        ConversationProvider.syncConversation(fragment.currentChat())
    }
}
