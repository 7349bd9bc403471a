/*
 * Looks up a chat by chatId through LiveChatUtil.getChat; the result may be null.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

internal class LoadChatByIdTask(private val chatId: String) {
    operator fun invoke(): SalesIQChat? = LiveChatUtil.getChat(chatId)
}
