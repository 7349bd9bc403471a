/*
 * Finds a chat by the fragment's conversation id first, and looks it up by chat id when that
 * returns null.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

internal class ChatResolver(
    private val fragment: ChatMessagesFragment
) {
    operator fun invoke(): SalesIQChat? =
        LiveChatUtil.getChatFromConvID(fragment.convIdOf())
            ?: LiveChatUtil.getChat(fragment.chatIdOf())
}
