/*
 * Looks up the chat for the fragment's chat id with no fallback, so the result may be null.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

internal class LoadChatTask(private val fragment: ChatMessagesFragment) {
    operator fun invoke(): SalesIQChat? = LiveChatUtil.getChat(fragment.getChatId())
}
