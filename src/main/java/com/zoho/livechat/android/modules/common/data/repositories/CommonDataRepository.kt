/*
 * Keeps one repository per Application and writes a chat's ids and status to the log through
 * LiveChatUtil.log.
 */
package com.zoho.livechat.android.modules.common.data.repositories

import android.app.Application
import com.zoho.livechat.android.modules.common.domain.repositories.entities.ChatEntity
import com.zoho.livechat.android.utils.LiveChatUtil

/** The SDK's own records: what it logs about its chats for debugging. */
class CommonDataRepository private constructor(private val application: Application?) {

    /**
     * Builds text such as "Chat 12: conversation null, status 2"; null ids print as "null".
     */
    fun logDebugInfo(chat: ChatEntity) = LiveChatUtil.log("Chat ${chat.chatId}: conversation ${chat.conversationId}, status ${chat.status}")

    companion object {
        private var instance: CommonDataRepository? = null

        // Reuses the instance only for the identical Application object (a stored null matches a
        // null argument); any other object replaces it, and the lock keeps two threads from
        // building at once.
        @JvmStatic
        @Synchronized
        fun getInstance(application: Application?): CommonDataRepository =
            instance?.takeIf { it.application === application } ?: CommonDataRepository(application).also { instance = it }
    }
}
