/*
 * Asks the fragment's messagesHelper to refresh the chat header from the message list; viewHolder
 * must be non-null when this is called.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

internal class ChatHeaderUpdater(
    private val fragment: ChatMessagesFragment
) {
    operator fun invoke() {
        fragment.messagesHelper.updateChatHeader(
            fragment.viewHolder!!.chatMessagesRecyclerView
        )
    }
}
