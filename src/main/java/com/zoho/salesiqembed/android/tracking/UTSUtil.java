/*
 * Reads one stored flag from ChatConfig's preferences, answering false when the preferences are
 * unavailable or the flag was never written.
 */
package com.zoho.salesiqembed.android.tracking;

import android.content.SharedPreferences;

import com.zoho.livechat.android.config.ChatConfig;

public class UTSUtil {

    /**
     * Whether a chat opened from the SDK's widgets waits for the visitor tracking's trigger
     * ("wait_for_widget_trigger").
     */
    public static boolean shouldWaitForWidgetInteractionTrigger() {
        SharedPreferences preferences = ChatConfig.getPreferences();
        return preferences != null && preferences.getBoolean("wait_for_widget_trigger", false);
    }
}
