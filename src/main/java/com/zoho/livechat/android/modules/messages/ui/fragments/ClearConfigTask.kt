package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.config.ChatState

class ClearConfigTask() {
    /**
     * Called as ClearConfigTask()(), it forgets the SDK's settings (ChatState.clear).
     */
    operator fun invoke() = ChatState.clear()
}
