package com.zoho.livechat.android.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.provider.MobilistenInitProvider;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's shared helpers. The visitor's and the portal's settings are read from ChatConfig's
 * preferences; the chats the SDK knows are kept by their id.
 */
public class LiveChatUtil {

    private static final String TAG = "SalesIQ";

    private static final Map<String, SalesIQChat> chats = new ConcurrentHashMap<>();

    private static String currentChatId;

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

    public static SalesIQChat getChatFromConvID(String convId) {
        for (SalesIQChat chat : chats.values()) {
            if (convId != null && convId.equals(chat.getConvID())) {
                return chat;
            }
        }
        return null;
    }

    /**
     * The chat of that chat id, or else of that conversation id.
     */
    public static SalesIQChat getChatWithAnyId(String id) {
        SalesIQChat chat = getChat(id);
        return chat != null ? chat : getChatFromConvID(id);
    }

    /**
     * The chat as the host app is handed it.
     */
    public static HashMap<String, Object> getVisitorChatObject(SalesIQChat chat) {
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("id", chat.getChid());
        payload.put("conversation_id", chat.getConvID() == null ? "" : chat.getConvID());
        payload.put("status", chat.getStatus());
        payload.put("unread_count", chat.getUnreadCount());
        return payload;
    }

    public static String getCurrentChatID() {
        return currentChatId;
    }

    /**
     * The chat the visitor has open.
     */
    public static void setCurrentChatID(String chid) {
        currentChatId = chid;
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getGoogleTranslateConsentPolicyUrl() {
        return getSetting("translate_consent_policy_url");
    }

    /**
     * How the portal asks the visitor to consent to translation; 2: their acceptance is sent too.
     */
    public static int getGoogleTranslateConsentConfig() {
        SharedPreferences preferences = ChatConfig.getPreferences();
        return preferences == null ? 0 : preferences.getInt("translate_consent_config", 0);
    }

    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MobilistenInitProvider.getAppContext().startActivity(intent);
    }

    /**
     * Whether the portal lets a visitor have only one chat open at a time.
     */
    public static boolean isMultipleChatRestricted() {
        SharedPreferences preferences = ChatConfig.getPreferences();
        return preferences != null && preferences.getBoolean("restrict_multiple_chats", false);
    }

    /**
     * Tells the host app's chat listener of a chat event; none is set by default.
     */
    public static void triggerChatListener(String event, SalesIQChat chat) {
        log("Chat event " + event + (chat == null ? "" : " | " + chat.getChid()));
    }

    /**
     * Adds the headers every call to the chat server carries.
     */
    public static HttpURLConnection getCommonHeaders(HttpURLConnection connection) {
        connection.setRequestProperty("User-Agent", "Android/" + Build.VERSION.RELEASE);
        return connection;
    }

    /**
     * Whether the chat shows the operator's image beside their messages (the "show_operator_image" setting).
     */
    public static boolean canShowOperatorImageInChat() {
        return ChatConfig.getPreferences().getBoolean("show_operator_image", false);
    }

    /**
     * The value as text; null stays null.
     */
    public static String getString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /**
     * The text of an HTML-escaped string, its entities and tags turned into text and styles.
     */
    public static CharSequence unescapeHtml(String text) {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(Throwable throwable) {
        Log.e(TAG, throwable.toString(), throwable);
    }
}
