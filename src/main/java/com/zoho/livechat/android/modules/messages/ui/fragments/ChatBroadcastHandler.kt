/*
 * Turns local broadcast intents for the chat screen into updates on a ChatMessagesFragment:
 * reloading the current chat, timers, typing state, connection state and triggered-bot chats. The
 * fragment creates a handler for one Intent and calls handle(). It reads the intent's "message"
 * extra and sends the work to one private routine, which reads the fragment's chat id,
 * acknowledgement key and current chat and then writes back to them. Chat records are loaded from
 * storage on Dispatchers.IO. Views, timers and the view model are then changed on the caller's
 * coroutine context.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.ColorRes
import com.zoho.livechat.android.StringRes
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.api.TranslateConsentRequest
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.modules.common.ui.dialogs.DialogUtils
import com.zoho.livechat.android.modules.conversations.data.local.WaitingChatDetails
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.uts.ui.helpers.WaitingChatStore
import com.zoho.livechat.android.provider.ConversationProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ThemeUtils
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.showSubtitle
import com.zoho.salesiqembed.ktx.toIntValue
import com.zoho.salesiqembed.ktx.toLongValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds one received intent and the fragment it acts on; a new instance is expected per broadcast,
 * since nothing is cached between calls.
 */
internal class ChatBroadcastHandler(
    private val intent: Intent,
    private val fragment: ChatMessagesFragment
) {

    /**
     * Branches are tested top to bottom and only the first match runs, so where the status-4 guard
     * sits decides which message types still get through for such a chat.
     */
    suspend fun handle() {
        // An intent without a "message" extra is ignored.
        val type = intent.getStringExtra("message") ?: return

        // The five types above the status-4 guard are handled whatever the chat status; every type
        // below it is dropped for a status-4 chat.
        when {
            type.equals("refreshchat", ignoreCase = true) -> handleRefreshChat()

            type.equals("refreshchatlist", ignoreCase = true) -> {
                fragment.refreshChatState()
                fragment.refreshNetworkStatus()
            }

            type.equals("appstatus", ignoreCase = true) -> fragment.handleAppStatus()

            // Unlike its neighbours, this type is compared case-sensitively.
            type.equals("triggered_chat") -> handleTriggeredChat()

            type.equals("validate_conversation_for_deletion", ignoreCase = true) ->
                fragment.lifecycleScope.launch {
                    ConversationUnavailableDialog(fragment)()
                }

            // Ignore further updates once the chat has reached status 4
            fragment.currentChat?.status == 4 -> return

            type.equals("closeui", ignoreCase = true) -> {
                try {
                    fragment.activity?.finish()
                } catch (e: Throwable) {
                    LiveChatUtil.log(e)
                }
            }

            type.equals("checkandshareScreenshot", ignoreCase = true) -> fragment.checkAndShareScreenshot()

            type.equals("setTitle", ignoreCase = true) -> fragment.updateTitle()

            type.equals("chattimerstart", ignoreCase = true) -> {
                // The start time comes from the "endtimerstart" extra and the duration from
                // "endtimertime", both converted from strings.
                val startTime = intent.getStringExtra("endtimerstart").toLongValue()
                val endTime = intent.getStringExtra("endtimertime").toIntValue()
                val chid = intent.getStringExtra("chid")

                fragment.startChatTimer(startTime, endTime)

                // After the timer starts, a "refreshchat" broadcast for the same chid goes out on
                // the "receivelivechat" action, so any receiver on that action reloads the chat.
                val refreshIntent = Intent("receivelivechat").apply {
                    putExtra("message", "refreshchat")
                    putExtra("chid", chid)
                }
                // Skipped if no application manager or application is available.
                ZohoLiveChat.getApplicationManager()?.application?.let {
                    LocalBroadcastManager.getInstance(it).sendBroadcast(refreshIntent)
                }
            }

            type.equals("endchattimer", ignoreCase = true) -> handleEndChatTimer()

            type.equals("ontyping", ignoreCase = true) -> handleTyping()

            type.equals("wmsconnect", ignoreCase = true) -> handleWmsConnect()

            type.equals("networkstatus", ignoreCase = true) -> handleNetworkStatus()
        }
    }

    /**
     * Reloads the current chat from storage when the broadcast concerns it, then runs the UI steps
     * named by the intent's extras (endchat, sentmail, waiting timers, banner, translation
     * consent).
     */
    private suspend fun handleRefreshChat() {
        val chid = intent.getStringExtra("chid")
        val convId = intent.getStringExtra("conversation_id")
        // The status is captured before any reload, so the adapter can be fully refreshed later if
        // the reload changed it.
        val chatStatus = fragment.currentChat?.status

        // When neither id is present there is nothing to match against.
        if (!chid.isNotNull() && !convId.isNotNull()) return

        // Local chat matching by chid
        val matchesChatId = fragment.chatId.isNotNull() && fragment.chatId == chid
        // A fragment with no chat id yet, showing a "temp_chid" placeholder or a triggered chat,
        // takes on the broadcast's chid, unless a form context has started.
        val isLocalPendingChat = fragment.chatId == null
            && (fragment.currentChat?.chid?.equals("temp_chid", ignoreCase = true) == true
                    || fragment.currentChat?.isTriggeredChat == true)
            && !LiveChatUtil.isFormContextStarted()
        // Skipped for "sentmail" broadcasts, which only report the result of sending an email.
        if ((matchesChatId || isLocalPendingChat) && !intent.hasExtra("sentmail")) {
            val freshChat = withContext(Dispatchers.IO) { LiveChatUtil.getChat(chid) }
            freshChat?.let { fragment.setCurrentChat(it) }
            LiveChatUtil.setCurrentChatID(chid)
            syncChatId()
        }

        // Local chat matching by conversation ID
        if (convId.isNullOrEmpty()) {
            // skip
        } else if ((!fragment.ackKey.isNotNull() || fragment.ackKey != convId)
            && fragment.currentChat?.convID?.equals(convId, ignoreCase = true) != true
        ) {
            // skip
        } else {
            val freshChat = withContext(Dispatchers.IO) { LiveChatUtil.getChatFromConvID(convId) }
            freshChat?.let { fragment.setCurrentChat(it) }
            syncChatId()
        }

        // Reload when the broadcast targets the current chat
        if (fragment.currentChat != null
            && chid.equals(fragment.currentChat?.chid, ignoreCase = true)
        ) {
            // A chid match reloads the chat again, even if a block above already loaded it, and
            // refreshes the title.
            val freshChat = withContext(Dispatchers.IO) { LiveChatUtil.getChat(chid) }
            freshChat?.let { fragment.setCurrentChat(it) }
            fragment.updateTitle()
        }

        val currentChat = fragment.currentChat
        if (currentChat != null) {
            fragment.chatViewModel.setAndRefreshCurrentConversationData(currentChat.convID, currentChat.chid)
            fragment.chatAdapter?.bindChat(currentChat)

            // Example: a chat stored with status 2 that reloads with status 3 gets a full adapter
            // refresh; an unchanged status only rebinds.
            if (chatStatus != currentChat.status) {
                fragment.chatAdapter?.notifyDataSetChanged()
            }
        }

        // A broadcast for a different chat only changes the screen when it carries "offlinecase";
        // then the chat for that chid replaces the current one.
        if (fragment.currentChat == null
            || !chid.equals(fragment.currentChat?.chid, ignoreCase = true)
        ) {
            if (intent.hasExtra("offlinecase")) {
                fragment.setCurrentChat(withContext(Dispatchers.IO) { LiveChatUtil.getChat(chid) })
                fragment.updateChatUi()
            }
        } else {
            when {
                // The endchat branch hides the timer, cancels all three timers, hides the keyboard
                // and redraws before onChatEnded().
                intent.hasExtra("endchat") -> {
                    fragment.chatViewModel.resetMessageActionState()
                    fragment.chatViewHolder.timerLayout.visibility = View.GONE
                    fragment.waitingTimer?.cancel()
                    fragment.timer?.cancel()
                    fragment.queueTimer?.cancel()
                    LiveChatUtil.hideKeyboard(fragment.chatViewHolder.msgInput)
                    fragment.updateChatUi()
                    fragment.chatAdapter?.notifyDataSetChanged()
                    fragment.onChatEnded()
                }

                intent.hasExtra("sentmail") -> {
                    // The sentmail boolean picks the success or failure toast.
                    if (intent.getBooleanExtra("sentmail", false)) {
                        Toast.makeText(fragment.context, StringRes.livechat_messages_email_success, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(fragment.context, StringRes.livechat_messages_email_failure, Toast.LENGTH_SHORT).show()
                    }
                    fragment.refreshChatState()
                }

                intent.hasExtra("StartWaitingTimer") -> {
                    // The waiting timer starts only when both the chat's start time and the
                    // configured waiting time are positive; otherwise the queue view is hidden if
                    // the chat cannot show a queue.
                    fragment.currentChat?.let { chat ->
                        if (chat.waitingTimerStartTime > 0L && LiveChatUtil.getChatWaitingTime() > 0L) {
                            fragment.startWaitingTimer(chat.waitingTimerStartTime, LiveChatUtil.getChatWaitingTime())
                        } else if (!chat.canShowQueue()) {
                            fragment.chatViewHolder.queueParent.visibility = View.GONE
                            fragment.queueTimer?.cancel()
                        }
                    }
                    fragment.updateChatUi()
                }

                intent.hasExtra("EndWaitingTimer") || intent.hasExtra("show_connected_to_banner") -> {
                    if (intent.hasExtra("EndWaitingTimer")) {
                        fragment.waitingTimer?.cancel()
                    }
                    fragment.updateChatUi()
                    // The banner needs both the flag and a non-null attender name.
                    if (intent.hasExtra("show_connected_to_banner")
                        && intent.getStringExtra("attender_name").isNotNull()
                    ) {
                        fragment.showConnectedToBanner(true, intent.getStringExtra("attender_name"))
                    }
                }

                else -> {
                    fragment.updateChatUi()
                }
            }

            // The consent dialog is shown separately from the branches above, so it can follow any
            // of them.
            if (intent.getBooleanExtra("istranslated", false)) {
                val lang = intent.getStringExtra("lang")
                val consentText = SpannableString(fragment.getString(StringRes.livechat_gdpr_googletranslate_concent))
                val learnMoreText = fragment.getString(StringRes.livechat_gdpr_learnmore)
                val policyUrl = LiveChatUtil.getGoogleTranslateConsentPolicyUrl()

                // With no policy URL, the dialog shows the bare consent text and no "learn more"
                // link.
                val description: SpannableString = if (!TextUtils.isEmpty(policyUrl)) {
                    val combined = SpannableString("$consentText $learnMoreText")
                    val linkSpan = UrlClickSpan(policyUrl, fragment)
                    // The link starts one character after consentText to skip the joining space.
                    // For a 40-character consentText, the span runs from index 41 to the end.
                    combined.setSpan(linkSpan, consentText.length + 1, combined.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // The colour span is inclusive at both ends and the click span exclusive, but
                    // both cover the same range.
                    combined.setSpan(ForegroundColorSpan(ThemeUtils.getAccentColor(fragment.activity)), consentText.length + 1, combined.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    combined
                } else {
                    consentText
                }

                DialogUtils.createDialogWithCallbacks(
                    fragment.requireActivity(),
                    fragment.getString(StringRes.livechat_gdpr_googletranslate_concent_title),
                    description,
                    fragment.getString(StringRes.livechat_gdpr_chatconsent_accept),
                    { _, _ ->
                        if (LiveChatUtil.getGoogleTranslateConsentConfig() == 2) {
                            TranslateConsentRequest(fragment.currentChat?.visitorid, lang, true).execute()
                        }
                    },
                    null,
                    fragment.getString(StringRes.livechat_gdpr_chatconsent_decline),
                    { _, _ ->
                        TranslateConsentRequest(fragment.currentChat?.visitorid, lang, false).execute()
                    },
                    ThemeUtils.getColor(fragment.activity, ColorRes.siq_chillie_red),
                    null,
                    null,
                    false
                )
            }
        }
    }

    /**
     * Copies the current chat's chid into the fragment's chat id when the chat and its chid are
     * both present.
     */
    private fun syncChatId() {
        val currentChat = fragment.currentChat
        if (currentChat != null && currentChat.chid.isNotNull()) {
            fragment.updateChatId(fragment.currentChat?.chid)
        }
    }

    /**
     * Chooses between three cases: parking a bot-triggered chat until it can be shown, releasing a
     * parked one, or loading one by the acknowledgement key in the intent.
     */
    private suspend fun handleTriggeredChat() {
        val botId = intent.getStringExtra("bot_id")
        val botName = intent.getStringExtra("bot_name")
        val isIntelligentTrigger = intent.getBooleanExtra("is_intelligent_trigger", false)

        LiveChatUtil.log(
            "AnnonId 1 ChatFragment received $botId ${WaitingChatStore.getWaitingChatDetails(fragment.ackKey)} " +
                intent.getBooleanExtra("has_to_wait", false)
        )

        when {
            // While the chat has to wait, the bot details are stored under the fragment's ack key
            // and the waiting state is restored on screen.
            intent.getBooleanExtra("has_to_wait", false) -> {
                WaitingChatStore.saveWaitingChatDetails(
                    fragment.ackKey,
                    WaitingChatDetails(botId, botName, isIntelligentTrigger)
                )
                fragment.restoreWaitingChat()
            }

            // With no forced load and no ack key in the intent, the chat is released only if the
            // stored bot id matches or the trigger is intelligent; when nothing is stored and
            // bot_id is absent, both sides are null and the check passes.
            !intent.getBooleanExtra("must_force_load_triggered_chat", false) &&
                intent.getStringExtra("acknowledgement_key").isNullOrEmpty() -> {
                val waitingDetails = WaitingChatStore.getWaitingChatDetails(fragment.ackKey)
                if (waitingDetails?.botId == botId || isIntelligentTrigger) {
                    WaitingChatStore.removeWaitingChatDetails(fragment.ackKey)
                    fragment.handleTriggeredChat(fragment.ackKey)
                    // Runs only after the triggered chat has been handed to the fragment, so input
                    // is re-enabled once the pending send is cancelled.
                    finishSending()
                }
            }

            else -> {
                fragment.handleTriggeredChat(intent.getStringExtra("acknowledgement_key"))
            }
        }
    }

    /**
     * Cancels any pending send job and unlocks the message and file inputs.
     */
    private fun finishSending() {
        fragment.sendJob?.cancel()
        fragment.chatViewHolder.msgInput?.isEnabled = true
        fragment.chatViewHolder.textFileInput.alpha = 1.0f
    }

    /**
     * Acts only when the broadcast's chat id or ack key matches the fragment; other chats' timer
     * endings are ignored.
     */
    private suspend fun handleEndChatTimer() {
        val chatId = intent.getStringExtra("chat_id")
        val ackKey = intent.getStringExtra("acknowledgement_key")

        if ((fragment.chatId != null && fragment.chatId == chatId)
            || (fragment.ackKey != null && fragment.ackKey == ackKey)
        ) {
            fragment.chatViewHolder.timerLayout.visibility = View.GONE
            fragment.timer?.cancel()

            // When the chat id matches, the chat is loaded by id; otherwise the ack key is used as
            // a conversation id.
            if (!fragment.chatId.isNullOrEmpty() && fragment.chatId == chatId) {
                val endedChat = withContext(Dispatchers.IO) { LiveChatUtil.getChat(fragment.chatId) }
                fragment.setCurrentChat(endedChat)
            } else {
                fragment.setCurrentChat(withContext(Dispatchers.IO) { LiveChatUtil.getChatFromConvID(ackKey) })
            }

            // Reloaded by chid whichever lookup ran above, so the fragment ends with the record
            // stored under that chid.
            val freshChat = withContext(Dispatchers.IO) { LiveChatUtil.getChat(fragment.currentChat?.chid) }
            fragment.setCurrentChat(freshChat)

            fragment.currentChat?.let {
                // Runs only if a chat was found.
                ConversationProvider.endChatTimerAsync(it.chid)
            }

            fragment.refreshChatState()
        }
    }

    private fun handleTyping() {
        val typingChatId = intent.getStringExtra("chid")
        val isTyping = intent.getBooleanExtra("typing", false)

        // The typing chid is compared with the chat's rchatid, not its chid. Any broadcast that
        // fails a check, including typing=false, clears the subtitle.
        if (fragment.currentChat.isNotNull()
            && typingChatId != null
            && typingChatId.equals(fragment.currentChat?.rchatid, ignoreCase = true)
            && isTyping
            && (fragment.currentChat?.status != 4
                    && fragment.currentChat?.status != 3)
        ) {
            fragment.toolbar?.showSubtitle(StringRes.livechat_messages_operator_typing)
        } else {
            fragment.toolbar?.subtitle = null
        }
    }

    /**
     * On reconnect, connection state and the action bar subtitle are reset first; then, if the
     * device is online, the transcript is synced and cached messages are redrawn.
     */
    private suspend fun handleWmsConnect() {
        fragment.setWmsConnected(false)
        fragment.resetConnectionState()
        fragment.actionBar?.subtitle = null
        fragment.refreshChatState()

        if (ChatConfig.isInternetAvailable()) {
            fragment.chatViewHolder.noInternetLayout.visibility = View.GONE

            // Syncs when the chat has a visitor id or has status 7, which is passed on as
            // isAttendedToUnassigned.
            if (fragment.currentChat?.visitorid.isNotNull() || fragment.currentChat?.status == 7) {
                fragment.chatViewModel.syncMessagesTranscript(
                    conversationId = fragment.currentChat!!.convID,
                    visitorId = fragment.currentChat?.visitorid,
                    chid = fragment.currentChat!!.chid,
                    rchatId = fragment.currentChat?.rchatid,
                    isAttendedToUnassigned = fragment.currentChat?.status == 7,
                    isInitialTranscriptCall = false,
                    syncTranscriptCallerType = SyncMessagesTranscriptUseCase.SyncTranscriptCallerType.Reconnection
                )
            }

            // Whatever messages the view model already holds are redrawn without waiting for the
            // sync.
            val messages = fragment.chatViewModel.messagesStateFlow.value
            if (messages != null) {
                fragment.renderMessages(messages)
            }
        } else {
            fragment.chatViewHolder.noInternetLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Same as handleWmsConnect, except that the connection flags are not reset and the sync counts
     * as initial until the view model records the first transcript call.
     */
    private suspend fun handleNetworkStatus() {
        fragment.refreshNetworkStatus()

        if (ChatConfig.isInternetAvailable()) {
            fragment.chatViewHolder.noInternetLayout.visibility = View.GONE

            if (fragment.currentChat?.visitorid.isNotNull() || fragment.currentChat?.status == 7) {
                fragment.chatViewModel.syncMessagesTranscript(
                    conversationId = fragment.currentChat?.convID,
                    visitorId = fragment.currentChat?.visitorid,
                    chid = fragment.currentChat!!.chid,
                    rchatId = fragment.currentChat?.rchatid,
                    isAttendedToUnassigned = fragment.currentChat?.status == 7,
                    isInitialTranscriptCall = !fragment.chatViewModel.isInitialTranscriptCallCompleted,
                    syncTranscriptCallerType = SyncMessagesTranscriptUseCase.SyncTranscriptCallerType.Reconnection
                )
            }

            val messages = fragment.chatViewModel.messagesStateFlow.value
            if (messages != null) {
                fragment.renderMessages(messages)
            }
        } else {
            fragment.chatViewHolder.noInternetLayout.visibility = View.VISIBLE
        }
    }
}
