/*
 * Sets the unread count of the chat found by id, storing 0 for a null count; an unknown chat id
 * does nothing.
 */
package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.conversations.data.ConversationsDataRepository
import com.zoho.livechat.android.utils.LiveChatUtil

class UpdateConversationUseCase(private val repository: ConversationsDataRepository) {

    /** Keeps the chat's unread count. */
    fun execute(chatId: String, unreadCount: Int?) {
        LiveChatUtil.getChat(chatId)?.setUnreadCount(unreadCount ?: 0)
    }
}
