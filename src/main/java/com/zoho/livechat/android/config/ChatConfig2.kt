package com.zoho.livechat.android.config

object ChatConfig2 {

    /** Forgets the SDK's settings. */
    @JvmStatic
    fun clear() {
        ChatConfig.getPreferences()?.edit()?.clear()?.apply()
    }
}
