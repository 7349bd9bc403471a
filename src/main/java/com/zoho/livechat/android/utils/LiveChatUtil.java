package com.zoho.livechat.android.utils;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.models.SalesIQChat;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's shared helpers. The visitor's and the portal's settings are read from ChatConfig's
 * preferences; the chats the SDK knows are kept by their id.
 */
public class LiveChatUtil {

    private static final String TAG = "SalesIQ";

    private static final Map<String, SalesIQChat> chats = new ConcurrentHashMap<>();

    private static String getSetting(String key) {
        SharedPreferences preferences = ChatConfig.getPreferences();
        return preferences == null ? null : preferences.getString(key, null);
    }

    /**
     * The portal's screen name, which the server's paths carry.
     */
    public static String getScreenName() {
        return getSetting("screen_name");
    }

    public static String getAppID() {
        return getSetting("app_id");
    }

    /**
     * The visitor's id.
     */
    public static String getAnnonID() {
        return getSetting("annon_id");
    }

    public static boolean isFormContextStarted() {
        SharedPreferences preferences = ChatConfig.getPreferences();
        return preferences != null && preferences.getBoolean("form_context_started", false);
    }

    /**
     * How long, in seconds, a visitor waits for an operator; 0 when no limit is set.
     */
    public static long getChatWaitingTime() {
        SharedPreferences preferences = ChatConfig.getPreferences();
        return preferences == null ? 0 : preferences.getLong("chat_waiting_time", 0);
    }

    /**
     * A number, or the text of one, as an int; 0 for anything else.
     */
    public static int getInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The seconds left of waitingTime seconds that started at startTime (in milliseconds).
     */
    public static int getTimeRemaining(long startTime, int waitingTime) {
        return waitingTime - (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    public static SalesIQChat getChat(String chid) {
        return chid == null ? null : chats.get(chid);
    }

    public static void saveChat(SalesIQChat chat) {
        chats.put(chat.getChid(), chat);
    }

    /**
     * Adds the headers every call to the chat server carries.
     */
    public static HttpURLConnection getCommonHeaders(HttpURLConnection connection) {
        connection.setRequestProperty("User-Agent", "Android/" + Build.VERSION.RELEASE);
        return connection;
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(Throwable throwable) {
        Log.e(TAG, throwable.toString(), throwable);
    }
}
