/*
 * Keeps waiting-chat details in a concurrent map keyed by trigger, alongside the shared
 * pendingTrigger and waiting fields. Save, get and remove all map a null trigger to one fixed
 * default key. Calls without a trigger therefore share a single slot, which
 * getDefaultWaitingChatDetails reads.
 */
package com.zoho.livechat.android.modules.uts.ui.helpers

import com.zoho.livechat.android.modules.conversations.data.local.WaitingChatDetails
import java.util.concurrent.ConcurrentHashMap

object WaitingChatStore {

    val waitingChatMap: ConcurrentHashMap<String, WaitingChatDetails> by lazy { ConcurrentHashMap() }

    @JvmStatic
    var pendingTrigger: String? = null

    @JvmStatic
    var waiting: Boolean = false

    @JvmStatic
    fun saveWaitingChatDetails(trigger: String?, details: WaitingChatDetails) {
        val key = triggerKeyFor(trigger)
        // Saving again under the same trigger replaces the earlier details.
        waitingChatMap[key] = details
    }

    @JvmStatic
    fun getDefaultWaitingChatDetails(): WaitingChatDetails? = getWaitingChatDetails()

    @JvmStatic
    fun getWaitingChatDetails(trigger: String? = null): WaitingChatDetails? {
        val key = triggerKeyFor(trigger)
        return waitingChatMap[key]
    }

    @JvmStatic
    fun removeWaitingChatDetails(trigger: String?) {
        val key = triggerKeyFor(trigger)
        waitingChatMap.remove(key)
    }

    fun triggerKeyFor(trigger: String?): String = trigger ?: "default_trigger_waiting_chat_details"
}
