package com.zoho.livechat.android.config

object ChatConfig2 {

    /** Now, in milliseconds. */
    @JvmStatic
    fun getCurrentTime(): Long = System.currentTimeMillis()

    /** Forgets the SDK's settings. */
    @JvmStatic
    fun clear() {
        ChatConfig.getPreferences()?.edit()?.clear()?.apply()
    }
}
