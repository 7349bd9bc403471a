/*
 * Starts chat work on the application coroutine scope. It can fetch a chat's newest messages
 * through MessagesRepository. It can also set a chat's status when its timer ends and broadcast a
 * local "refreshchat" message for that chat id.
 */
package com.zoho.livechat.android.provider

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.coroutines.AppCoroutineScopes
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.launch

object ConversationProvider {

    /** Fetches the chat's newest messages from the server. */
    fun syncConversation(chat: SalesIQChat?) {
        // A null chat, or a chat without a conversation id, returns before anything is launched.
        val conversationId = chat?.convID ?: return
        AppCoroutineScopes.getApplicationScope().launch {
            MessagesRepository.getInstance(MobilistenInitProvider.application()).fetchMessages(conversationId, chat.chid, null, null)
        }
    }

    /** The chat's time ran out: it is closed, and its screen refreshed. */
    fun endChatTimerAsync(chid: String?) {
        AppCoroutineScopes.getApplicationScope().launch {
            // When getChat finds no chat the status is not set, but the refresh broadcast is still
            // sent.
            LiveChatUtil.getChat(chid)?.status = 4
            val refresh = Intent("receivelivechat").putExtra("message", "refreshchat").putExtra("chid", chid)
            LocalBroadcastManager.getInstance(MobilistenInitProvider.getAppContext()).sendBroadcast(refresh)
        }
    }
}
