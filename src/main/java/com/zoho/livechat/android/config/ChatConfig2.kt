package com.zoho.livechat.android.config

object ChatConfig2 {

    /** Forgets the SDK's settings. */
    @JvmStatic
    fun clear() {
        ChatConfig.getPreferences()?.edit()?.clear()?.apply()
    }

    /** The time now, in milliseconds. */
    @JvmStatic
    fun getCurrentTime(): Long = System.currentTimeMillis()
}
