/*
 * Sums the unread counts of the open chat ids; an id whose chat lookup returns null adds zero.
 */
package com.zoho.livechat.android.modules.notifications.ui.helpers

import com.zoho.livechat.android.utils.LiveChatUtil

object NotificationHelper {

    /** The messages the visitor has not read, over all the open chats. */
    @JvmStatic
    fun unreadCount(): Int = LiveChatUtil.getAllOpenChatIds().sumOf { LiveChatUtil.getChat(it)?.unreadCount ?: 0 }
}
