/*
 * Exposes LiveChatUtil's voice-message setting as a () -> Boolean function object.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.utils.LiveChatUtil

internal object VoiceMessageEnabledCheck : () -> Boolean {
    override fun invoke(): Boolean =
        LiveChatUtil.isVoiceMessageEnabled()
}
