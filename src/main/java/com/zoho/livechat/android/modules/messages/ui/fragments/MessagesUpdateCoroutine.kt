package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.messages.domain.entities.Message

internal suspend fun invokeForMessages(
    messages: List<Message>?,
    fragment: ChatMessagesFragment,
) {
    // A null list skips the update. A non-null list must not be empty, because first() throws on
    // an empty list.
    messages?.let { list ->
        fragment.setLastMessage(list.first())
        fragment.updateMessages(list)
        fragment.refreshMessageList()
        fragment.getHighlightedMessage()?.let {
            fragment.scrollToMessage(it, false)
        }
    }
}
