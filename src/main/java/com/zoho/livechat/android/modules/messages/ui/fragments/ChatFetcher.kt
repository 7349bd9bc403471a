/*
 * Looks up a chat by the fragment's chatIdOf() value through LiveChatUtil.getChat and returns the
 * nullable result unchanged.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

internal class ChatFetcher(
    private val fragment: ChatMessagesFragment
) {
    operator fun invoke(): SalesIQChat? =
        LiveChatUtil.getChat(fragment.chatIdOf())
}
