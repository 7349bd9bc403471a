/*
 * Looks up a chat by its chid through LiveChatUtil.getChat; the result may be null.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

private class LoadChatByChidTask(private val chid: String) {
    operator fun invoke(): SalesIQChat? = LiveChatUtil.getChat(chid)
}
