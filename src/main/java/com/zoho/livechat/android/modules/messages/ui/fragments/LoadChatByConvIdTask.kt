/*
 * Looks up a chat by convId through LiveChatUtil.getChatFromConvID; the result may be null.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

internal class LoadChatByConvIdTask(private val convId: String) {
    operator fun invoke(): SalesIQChat? = LiveChatUtil.getChatFromConvID(convId)
}
