/*
 * Public entry points for host apps, grouped in nested classes: dialog and launcher themes, the
 * floating launcher, tracking data and the knowledge base. Launcher calls forward straight to
 * LauncherManager. getTheme reads ChatConfig's preferences, and the knowledge-base opener starts
 * an activity from MobilistenInitProvider's application context.
 */
package com.zoho.salesiqembed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.modules.common.ui.LauncherManager;
import com.zoho.livechat.android.modules.knowledgebase.ui.listeners.OpenResourceListener;
import com.zoho.livechat.android.provider.MobilistenInitProvider;

import java.util.HashMap;
import java.util.Map;

public class ZohoSalesIQ {

    /**
     * The theme the host app chose for the SDK's dialogs ("theme" setting), else the SDK's own.
     */
    public static int getTheme() {
        SharedPreferences preferences = ChatConfig.getPreferences();
        // Both missing preferences and an unset "theme" key give the SDK's base alert theme.
        return preferences == null ? R.style.AlertDialogBaseTheme : preferences.getInt("theme", R.style.AlertDialogBaseTheme);
    }

    /** The kinds of the knowledge base's resources. */
    public enum ResourceType {
        /**
         * Articles is the only kind.
         */
        Articles
    }

    /**
     * The theme of the SDK's own windows, such as the launcher.
     */
    public static int getStyleForCurrentThemeMode() {
        // Returns SiqLauncherTheme whatever mode the device is in.
        return R.style.SiqLauncherTheme;
    }

    /**
     * The floating chat launcher over the host app's activities.
     */
    public static class Launcher {

        public enum VisibilityMode {
            /**
             * Each mode is handed unchanged to LauncherManager, which acts on it.
             */
            ALWAYS, NEVER, WHEN_ACTIVE_CHAT
        }

        /**
         * Shows the launcher always, when a chat is open, or only as the portal's settings say (NEVER).
         */
        public static void show(VisibilityMode mode) {
            LauncherManager.setLauncherVisibility(mode);
        }

        public static void setIcon(Drawable drawable) {
            LauncherManager.setLauncherIcon(drawable);
        }

        /**
         * Lets the visitor drag the launcher onto a target at the bottom to remove it.
         */
        public static void enableDragToDismiss(boolean enabled) {
            LauncherManager.onDragDismissChanged(enabled);
        }
    }

    public static class Tracking {

        /**
         * What a new conversation tells the server of where the visitor is: the screen shown.
         */
        public static Map<String, Object> getTrackingData(Activity activity) {
            Map<String, Object> data = new HashMap<>();
            // The simple name drops the package. A null activity stores null under "screen", so
            // the key is always present.
            data.put("screen", activity == null ? null : activity.getClass().getSimpleName());
            return data;
        }
    }

    public static class KnowledgeBase {

        /**
         * Opens a knowledge-base resource in the SDK's article screen (SalesIQActivity), which
         * reads its id from the "article_id" extra.
         */
        public static void open(ResourceType type, String id, OpenResourceListener listener) {
            // The activity is named by a string, so a class that cannot be found shows up only
            // when startActivity throws ActivityNotFoundException, handled below. NEW_TASK is
            // required because the start comes from the application context.
            Intent intent = new Intent().setClassName(MobilistenInitProvider.getAppContext(), "com.zoho.livechat.android.ui.activities.SalesIQActivity")
                    .putExtra("article_id", id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                MobilistenInitProvider.getAppContext().startActivity(intent);
                // Success means the start request was accepted, not that the article loaded.
                listener.onSuccess();
            } catch (ActivityNotFoundException e) {
                // Only ActivityNotFoundException is caught, and it is reported as code 404 with
                // the exception's message.
                listener.onFailure(404, e.getMessage());
            }
        }
    }
}
