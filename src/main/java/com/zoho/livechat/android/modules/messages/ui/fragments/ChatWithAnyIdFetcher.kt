/*
 * Looks up a chat from the current chat's convID with getChatWithAnyId and turns it into a
 * ChatPayload; a null lookup gives null.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.ChatPayload
import com.zoho.livechat.android.utils.LiveChatUtil

internal class ChatWithAnyIdFetcher(
    private val fragment: ChatMessagesFragment
) {
    operator fun invoke(): ChatPayload? =
        LiveChatUtil.getChatWithAnyId(fragment.currentChat()?.convID)
            ?.let(LiveChatUtil::getVisitorChatObject)
}
