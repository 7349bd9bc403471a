package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.modules.common.ui.result.entities.ResultWrapper
import java.util.concurrent.ConcurrentHashMap

/**
 * The queue of conversations the visitor started: each waits for its start result, which is kept
 * for the host app until its queue is dismissed.
 */
object ConversationQueueUi {

    val startResults = ConcurrentHashMap<String, ResultWrapper<HashMap<String, Any>>>()

    fun handleStartChat(conversationId: String, result: ResultWrapper<HashMap<String, Any>>) {
        startResults[conversationId] = result
    }

    fun dismissQueue(conversationId: String) {
        startResults.remove(conversationId)
    }

    /** The portal's setting that hides the queue banner's subtitle. */
    @JvmStatic
    fun shouldHideQueueSubtitle(): Boolean = ChatConfig.getPreferences()?.getBoolean("hide_queue_subtitle", false) ?: false
}
