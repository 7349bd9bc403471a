/*
 * Returns the queued conversations from ConversationQueueUi as a new list, so a caller can change
 * the result without touching that source.
 */
package com.zoho.livechat.android.utils

import com.zoho.livechat.android.modules.conversations.ui.ConversationQueueUi

object QueueUtils {

    /** The conversations the visitor waits in the queue for; more than one makes it a multi-queue. */
    @JvmStatic
    fun getQueueEntries(isAssigning: Boolean, departmentId: String?, conversationId: String?): ArrayList<String> =
        ArrayList(ConversationQueueUi.queued)
}
