/*
 * Stores the current session in the shared holder, then, unless chat GDPR consent is required,
 * asks the view model to set the current chat's unread count to 0.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.utils.LiveChatUtil

import kotlin.jvm.internal.Ref

internal class UpdateUnreadCountTask(
        private val holder: Ref.ObjectRef<Any?>,
        private val fragment: ChatMessagesFragment
) {
    suspend operator fun invoke() {
        holder.element = ZohoLiveChat.Session.getCurrent()
        if (!LiveChatUtil.requireChatGDPRConsent()) {
            fragment.viewModel.updateUnreadCount(fragment.getCurrentChat()!!.chid, 0)
        }
    }
}
