package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.config.ChatConfig2

class ClearConfigTask() {
    /**
     * Called as ClearConfigTask()(), it clears ChatConfig2.
     */
    operator fun invoke() = ChatConfig2.clear()
}
