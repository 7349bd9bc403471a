/*
 * Reapplies the view model's current message list to the fragment, if there is one, then refreshes
 * the list either way.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData

internal suspend fun invokeForSync(
    messageSyncData: MessageSyncData,
    fragment: ChatMessagesFragment,
) {
    fragment.chatViewModel.messagesStateFlow.value?.let {
        fragment.updateMessages(it)
    }
    fragment.refreshMessageList()
}
