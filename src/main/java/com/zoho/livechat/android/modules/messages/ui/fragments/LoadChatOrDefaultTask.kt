/*
 * Looks up the chat for the fragment's chat id, falling back to the fragment's current chat when
 * that lookup yields null.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

internal class LoadChatOrDefaultTask(private val fragment: ChatMessagesFragment) {
    operator fun invoke(): SalesIQChat? = LiveChatUtil.getChat(fragment.getChatId()) ?: fragment.getCurrentChat()
}
