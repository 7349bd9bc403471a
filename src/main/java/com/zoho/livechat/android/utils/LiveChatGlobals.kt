/*
 * Process-wide runtime state and launcher settings: a registry of send jobs, an in-memory
 * dismissed flag, and two preference reads that fall back to defaults.
 */
package com.zoho.livechat.android.utils

import com.zoho.livechat.android.config.ChatConfig
import kotlinx.coroutines.Job
import java.util.concurrent.ConcurrentHashMap

object LiveChatGlobals {

    /** The jobs sending messages with files, by "chatId_messageUID", so that they can be cancelled. */
    val sendJobs: MutableMap<String, Job> = ConcurrentHashMap()

    /**
     * Kept in memory only, so a new process starts with the launcher not dismissed.
     */
    private var isLauncherDismissed = false

    /**
     * Whether the launcher follows the portal's checks (version, embed, app, business hours); else the
     * local "showLaucher" setting alone decides. It does unless the "validate_launcher" setting says no.
     */
    @JvmStatic
    fun shouldValidateLauncher(): Boolean = ChatConfig.getPreferences()?.getBoolean("validate_launcher", true) ?: true

    /** Whether the portal has no chat to offer now ("chat_unavailable"). */
    @JvmStatic
    fun isChatUnavailable(): Boolean = ChatConfig.getPreferences()?.getBoolean("chat_unavailable", false) ?: false

    /** Whether the visitor dragged the launcher onto the dismiss target. */
    @JvmStatic
    fun isLauncherDismissed(): Boolean = isLauncherDismissed

    @JvmStatic
    fun setLauncherDismissed(dismissed: Boolean) {
        isLauncherDismissed = dismissed
    }
}
