/*
 * Records, per conversation id, the latest start result and whether a started conversation is
 * still queued, in concurrent collections any thread may touch. handleStartChat fills both, and
 * dismissQueue clears only the queue entry. Both preference readers return their default when no
 * preferences are available.
 */
package com.zoho.livechat.android.modules.conversations.ui

import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.modules.common.ui.result.entities.ResultWrapper
import java.util.concurrent.ConcurrentHashMap

/**
 * The conversations the visitor started: the result of each start (the chat, or why it failed) for
 * the host app, and which of them still wait in the queue.
 */
object ConversationQueueUi {

    val startResults = ConcurrentHashMap<String, ResultWrapper<HashMap<String, Any>>>()
    val queued: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun handleStartChat(conversationId: String, result: ResultWrapper<HashMap<String, Any>>) {
        startResults[conversationId] = result
        // A failed start is stored but never enters the queue. A repeated id overwrites its
        // earlier result.
        if (result.isSuccess) queued.add(conversationId)
    }

    fun dismissQueue(conversationId: String) {
        queued.remove(conversationId)
    }

    /** The portal's setting that shows the visitor's place in the queue rather than the queue's title. */
    @JvmStatic
    fun showQueuePosition(): Boolean = ChatConfig.getPreferences()?.getBoolean("show_queue_position", true) ?: true

    /** The portal's setting that hides the queue banner's subtitle. */
    @JvmStatic
    fun shouldHideQueueSubtitle(): Boolean = ChatConfig.getPreferences()?.getBoolean("hide_queue_subtitle", false) ?: false
}
