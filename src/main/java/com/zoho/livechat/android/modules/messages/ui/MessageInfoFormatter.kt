/*
 * Provides static helpers for the chat screen: one builds the styled text of an info row, the
 * other reads whether a message action is allowed.
 */
package com.zoho.livechat.android.modules.messages.ui

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction

/** The text of a chat event row: who, in bold, and what happened ("Ann joined the chat"). */
class MessageInfoFormatter {

    /**
     * isActionEnabled reads the same key with the same default as MessageActionUseCases, for
     * example message_action_copy for Copy, and gives true when the key is not set.
     */
    companion object {
        /**
         * Never returns null. The text is built as the name, a space and the event; with no name
         * the event stands alone.
         */
        fun formatInfoMessage(context: Context, chatStatus: Int, infoMessage: Message.InfoMessage, boldName: Boolean): Spannable? {
            val name = infoMessage.name.orEmpty()
            val text = SpannableString(if (name.isEmpty()) infoMessage.event else "$name ${infoMessage.event}")
            // The bold span covers exactly the name, for example 0 to 3 for Ann, so the event text
            // stays plain; without boldName, or without a name, no span is set.
            if (boldName && name.isNotEmpty()) text.setSpan(StyleSpan(Typeface.BOLD), 0, name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return text
        }

        /** Whether the portal lets visitors take the action (a setting), as the chat screen asks. */
        @JvmStatic
        fun isActionEnabled(action: MessageAction): Boolean =
            ChatConfig.getPreferences()?.getBoolean("message_action_" + action.name.lowercase(), true) ?: true
    }
}
