package com.zoho.livechat.android.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zoho.livechat.android.provider.MobilistenInitProvider;

public class ChatConfig {

    /**
     * The SDK's settings; null before the SDK has started.
     */
    public static SharedPreferences getPreferences() {
        Context context = MobilistenInitProvider.getAppContext();
        return context == null ? null : context.getSharedPreferences("siq_session", Context.MODE_PRIVATE);
    }

    public static boolean isInternetAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MobilistenInitProvider.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Whether chats fetch their messages from the server; they do unless a setting says no.
     */
    public static boolean isSyncEnabled() {
        SharedPreferences preferences = getPreferences();
        return preferences == null || preferences.getBoolean("sync_enabled", true);
    }

    public static Typeface getTypeface() {
        return getRegularTypeface();
    }

    public static Typeface getRegularTypeface() {
        return Typeface.DEFAULT;
    }

    public static Typeface getMediumTypeface() {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static int getDisplayWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
