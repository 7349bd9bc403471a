package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.messages.domain.entities.Message

internal suspend fun invokeForMessages(
    messages: List<Message>?,
    fragment: ChatMessagesFragment,
) {
    // A null list skips the update; an empty one has no last message.
    messages?.let { list ->
        list.firstOrNull()?.let { fragment.setLastMessage(it) }
        fragment.updateMessages(list)
        fragment.refreshMessageList()
        fragment.getHighlightedMessage()?.let {
            fragment.scrollToMessage(it, false)
        }
    }
}
