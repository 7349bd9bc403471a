/*
 * Counts down, per chat id, the configured waiting time and ends the visitor session if the chat
 * still has status 1 or 5 when time runs out. Running timers live in a shared map keyed by chat
 * id, and each entry is removed on finish or by cancelWaitingTimer. Both calls do their work in a
 * coroutine on the application scope, so the map changes after the call returns.
 */
package com.zoho.livechat.android.modules.conversations.ui.utils

import com.zoho.livechat.android.api.VisitorSessionRequest
import com.zoho.livechat.android.coroutines.AppCoroutineScopes
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.ui.TagCountDownTimer
import com.zoho.livechat.android.ui.listener.TimerListener
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal object ChatWaitingTimerManager {

    /**
     * A key present here blocks a second timer for the same chat until it is removed.
     */
    private val timers: MutableMap<String, TagCountDownTimer> by lazy { mutableMapOf() }

    @JvmStatic
    fun startWaitingTimer(chat: SalesIQChat?) {
        coroutineScope.launch {
            // Nothing starts for a null chat, a chat showing its queue, a waiting time of zero or
            // less, another status or a missing start time.
            if (chat != null && !chat.canShowQueue() &&
                !timers.containsKey(chat.chid) &&
                LiveChatUtil.getChatWaitingTime() > 0 &&
                (chat.status == 1 || chat.status == 5) &&
                chat.waitingTimerStartTime > 0
            ) {
                // Remaining seconds are scaled to milliseconds, e.g. 45 seconds gives a 45000 ms
                // countdown ticking every 1000 ms.
                val timer = TagCountDownTimer(
                    chat.chid,
                    LiveChatUtil.getTimeRemaining(
                        chat.waitingTimerStartTime,
                        LiveChatUtil.getInteger(LiveChatUtil.getChatWaitingTime())
                    ).toLong() * 1000,
                    1000L
                )

                // Ends the waiting session once the remaining waiting time has run out
                timer.addListener(object : TimerListener {
                    override fun onTimerTick(millisUntilFinished: Long) {
                        //Not required
                    }

                    override fun onTimerFinished() {
                        // The chat is read again because its status may have changed during the
                        // countdown.
                        val currentChat = LiveChatUtil.getChat(chat.chid)
                        if (currentChat != null && (currentChat.status == 1 || currentChat.status == 5)) {
                            VisitorSessionRequest(chat.visitorid, true).execute()
                        }
                        // Dropping the entry lets a later call start a fresh timer for this chat.
                        timers.remove(chat.chid)
                    }
                })

                timer.start()
                timers[chat.chid] = timer
            }
        }
    }

    @JvmStatic
    fun cancelWaitingTimer(chat: SalesIQChat?) {
        coroutineScope.launch {
            if (chat != null && timers.containsKey(chat.chid)) {
                timers[chat.chid]?.cancel()
                timers.remove(chat.chid)
            }
        }
    }

    /**
     * Fetched anew on every access rather than stored.
     */
    private val coroutineScope: CoroutineScope
        get() = AppCoroutineScopes.getApplicationScope()
}
