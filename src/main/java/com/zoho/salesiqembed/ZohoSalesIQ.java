package com.zoho.salesiqembed;

import android.app.Activity;
import android.content.SharedPreferences;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.config.ChatConfig;

import java.util.HashMap;
import java.util.Map;

public class ZohoSalesIQ {

    /**
     * The theme the host app chose for the SDK's dialogs ("theme" setting), else the SDK's own.
     */
    public static int getTheme() {
        SharedPreferences preferences = ChatConfig.getPreferences();
        return preferences == null ? R.style.AlertDialogBaseTheme : preferences.getInt("theme", R.style.AlertDialogBaseTheme);
    }

    /** The kinds of the knowledge base's resources. */
    public enum ResourceType {
        Articles
    }

    public static class Tracking {

        /**
         * What a new conversation tells the server of where the visitor is: the screen shown.
         */
        public static Map<String, Object> getTrackingData(Activity activity) {
            Map<String, Object> data = new HashMap<>();
            data.put("screen", activity == null ? null : activity.getClass().getSimpleName());
            return data;
        }
    }
}
