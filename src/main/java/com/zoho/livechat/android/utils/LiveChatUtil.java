/*
 * Static helpers shared across the SDK. Most read one portal or visitor setting from ChatConfig's
 * preferences, and fall back to a fixed default when preferences are unavailable, so callers get a
 * value before any setting is stored. A concurrent map of chats by chat id backs the lookups by
 * chat or conversation id and the status filters that openChat uses. log keeps the last 100 lines
 * in memory for getLogs. The feedback dialogs send a FeedbackRequest with the chat's rating.
 */
package com.zoho.livechat.android.utils;

import android.app.Activity;
import android.widget.EditText;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.api.FeedbackRequest;
import com.zoho.livechat.android.modules.common.ui.dialogs.DialogUtils;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.salesiqembed.ktx.DrawableExtensions;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.fragments.DismissDialogAction;
import com.zoho.livechat.android.ui.activities.ChatActivity;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's shared helpers. The visitor's and the portal's settings are read from ChatConfig's
 * preferences; the chats the SDK knows are kept by their id.
 */
public class LiveChatUtil {

    /**
     * Ring of the latest log lines, capped at 100; log and getLogs both lock on it.
     */
    private static final List<String> LOGS = new ArrayList<>();

    private static final String TAG = "SalesIQ";

    /**
     * Keyed by chat id. It is a concurrent map, so the scans below can iterate while chats are
     * saved. It takes no null key, so a chat needs an id before saveChat.
     */
    private static final Map<String, SalesIQChat> chats = new ConcurrentHashMap<>();

    private static String currentChatId;

    /**
     * Null when preferences are not ready or the key was never stored; every string getter here
     * goes through it.
     */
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

    /**
     * The live-support id that the visitor form's configuration is fetched for.
     */
    public static String getLsID() {
        return getSetting("lsid");
    }

    /**
     * False until the preferences exist and hold the flag.
     */
    public static boolean isFormContextStarted() {
        SharedPreferences preferences = ChatConfig.getPreferences();
        return preferences != null && preferences.getBoolean("form_context_started", false);
    }

    /**
     * How long, in seconds, a visitor waits for an operator; 0 when no limit is set.
     */
    public static long getChatWaitingTime() {
        // 0 when preferences are missing or the key is absent.
        SharedPreferences preferences = ChatConfig.getPreferences();
        return preferences == null ? 0 : preferences.getLong("chat_waiting_time", 0);
    }

    /**
     * A number, or the text of one, as an int; 0 for anything else.
     */
    public static int getInteger(Object value) {
        // Numbers are truncated, so 3.9 gives 3.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // Text is trimmed first: " 42 " gives 42, while "4.5" gives 0, and so does null, which
            // is read as "null".
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The seconds left of waitingTime seconds that started at startTime (in milliseconds).
     */
    public static int getTimeRemaining(long startTime, int waitingTime) {
        // Started 30 s ago with 120 s to wait, this gives 90; after 150 s it gives -30, as nothing
        // clamps it. Only whole seconds count: 1999 ms counts as 1.
        return waitingTime - (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    public static SalesIQChat getChat(String chid) {
        // The null check matters because the concurrent map throws on a null key.
        return chid == null ? null : chats.get(chid);
    }

    public static void saveChat(SalesIQChat chat) {
        chats.put(chat.getChid(), chat);
    }

    public static SalesIQChat getChatFromConvID(String convId) {
        // A linear scan that returns the first match. With two chats of one conversation id, which
        // one wins depends on the map's order.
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
        // A chat id match wins over a conversation id match.
        return chat != null ? chat : getChatFromConvID(id);
    }

    /**
     * The chat as the host app is handed it.
     */
    public static HashMap<String, Object> getVisitorChatObject(SalesIQChat chat) {
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("id", chat.getChid());
        // A missing conversation id is given as an empty string, never null.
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
            // Does nothing for a null view; the window token ties the request to that view's
            // window.
            InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Null stays null instead of becoming "null".
     */
    public static String getString(Object value) {
        return value == null ? null : value.toString();
    }

    /** The theme's touch feedback over the view. */
    public static void applySelectableItemBackground(View view) {
        TypedValue value = new TypedValue();
        // Resolves the theme attribute to a drawable resource. The foreground draws over the
        // content, so the ripple covers child views too.
        view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        view.setForeground(view.getContext().getDrawable(value.resourceId));
    }

    /** The toolbar's title in the SDK's typeface. */
    public static void applyFontForToolbarTitle(Toolbar toolbar) {
        // Every direct TextView child is changed, the subtitle included. Toolbar creates its title
        // view only once a title is set, so this takes effect only after setTitle.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                ((TextView) toolbar.getChildAt(i)).setTypeface(ChatConfig.getRegularTypeface());
            }
        }
    }

    public static void showKeyboard(View view) {
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT makes this a request the system may decline, not a forced show.
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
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
        // 0 when no preferences exist or the key is absent.
        return preferences == null ? 0 : preferences.getInt("translate_consent_config", 0);
    }

    public static void openUrl(String url) {
        // NEW_TASK is needed because the application context starts the activity, not an activity.
        // With no app able to open the url, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MobilistenInitProvider.getAppContext().startActivity(intent);
    }

    /**
     * Whether the portal lets visitors send files, and voice notes.
     */
    public static boolean isFileSharingEnabled() {
        SharedPreferences preferences = ChatConfig.getPreferences();
        // Unlike most flags here, this is true when preferences are missing.
        return preferences == null || preferences.getBoolean("file_sharing_enabled", true);
    }

    public static boolean isVoiceMessageEnabled() {
        SharedPreferences preferences = ChatConfig.getPreferences();
        return preferences == null || preferences.getBoolean("voice_message_enabled", true);
    }

    /**
     * Asks the visitor what they think of the conversation they rated, and sends it with the rating.
     */
    public static void showFeedbackDialog(Context context, SalesIQChat chat, int rating) {
        // Returns without a dialog when either argument is null.
        if (context == null || chat == null) return;
        EditText input = new EditText(context);
        input.setHint(StringRes.livechat_feedback_hint);
        AlertDialog dialog = DialogUtils.createBuilder(context)
                .setTitle(StringRes.livechat_feedback_title)
                .setView(input)
                .setPositiveButton(StringRes.livechat_feedback_send, null)
                .setNegativeButton(StringRes.mobilisten_delete_message_alert_dialog_negative_button, null)
                .show();
        // Set on the shown button rather than through the builder, which replaces the handler that
        // closes the dialog on a tap. The dialog then closes only through DismissDialogAction,
        // after the request starts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            // The feedback text is trimmed and sent with the conversation id and the given rating.
            new FeedbackRequest(chat.getConvID(), rating, input.getText().toString().trim()).start();
            new DismissDialogAction(input, dialog).invoke();
        });
    }

    public static void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) MobilistenInitProvider.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * Whether the portal lets a visitor have only one chat open at a time.
     */
    public static boolean isMultipleChatRestricted() {
        SharedPreferences preferences = ChatConfig.getPreferences();
        // False when preferences are missing.
        return preferences != null && preferences.getBoolean("restrict_multiple_chats", false);
    }

    /**
     * Tells the host app's chat listener of a chat event; none is set by default.
     */
    public static void triggerChatListener(String event, SalesIQChat chat) {
        // Only writes a log line such as "Chat event X | <chat id>", without the id for a null
        // chat.
        log("Chat event " + event + (chat == null ? "" : " | " + chat.getChid()));
    }

    /**
     * Adds the headers every call to the chat server carries.
     */
    public static HttpURLConnection getCommonHeaders(HttpURLConnection connection) {
        // Must run before the connection connects, since request properties cannot change after
        // that. Returns the same connection for chaining.
        connection.setRequestProperty("User-Agent", "Android/" + Build.VERSION.RELEASE);
        return connection;
    }

    private static boolean getFlag(String key, boolean byDefault) {
        SharedPreferences preferences = ChatConfig.getPreferences();
        // byDefault covers both missing preferences and an absent key; the flag getters below rely
        // on this.
        return preferences == null ? byDefault : preferences.getBoolean(key, byDefault);
    }

    /**
     * The portal's settings that the launcher follows; each holds unless the portal says otherwise.
     */
    public static boolean isSupportedVersion() {
        // Each of these defaults to true, so an unset flag counts as allowed.
        return getFlag("supported_version", true);
    }

    public static boolean isEmbedAllowed() {
        return getFlag("embed_allowed", true);
    }

    public static boolean isAppEnabled() {
        return getFlag("app_enabled", true);
    }

    public static boolean isChatEnabled() {
        return getFlag("chat_enabled", true);
    }

    /**
     * Whether the portal hides the SDK outside its business hours ("hide_when_offline") and they are
     * over ("business_hours_open" false).
     */
    public static boolean isSDKDisabledWithOutsideBusinessHoursAndOffline() {
        // hide_when_offline true with business_hours_open false gives true. With
        // business_hours_open unset, the hours count as open and this gives false.
        return getFlag("hide_when_offline", false) && !getFlag("business_hours_open", true);
    }

    /**
     * Whether the portal shows the launcher ("showLaucher"); it does not unless told.
     */
    public static boolean canShowLauncher() {
        return getFlag("showLaucher", false);
    }

    public static boolean canShowOperatorImageInLauncher() {
        // Off unless the setting says otherwise.
        return getFlag("operator_image_in_launcher", false);
    }

    /**
     * The language the visitor chose ("language"), or null for the device's.
     */
    public static String getLanguage() {
        return getSetting("language");
    }

    /**
     * The chats not yet closed (4) or missed (3).
     */
    public static ArrayList<String> getAllOpenChatIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (SalesIQChat chat : chats.values()) {
            // Every status other than 3 and 4 counts as open, unknown ones included.
            if (chat.getStatus() != 3 && chat.getStatus() != 4) {
                ids.add(chat.getChid());
            }
        }
        return ids;
    }

    /**
     * The chats an operator has joined (2).
     */
    public static ArrayList<String> getConnectedChatIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (SalesIQChat chat : chats.values()) {
            // Built afresh on each call, in the map's order.
            if (chat.getStatus() == 2) {
                ids.add(chat.getChid());
            }
        }
        return ids;
    }

    /**
     * Opens the chat screen: on the visitor's one open chat, else on a new one.
     */
    public static void openChat(Activity activity, boolean isNewTask, boolean isFromLauncher, boolean waitForWidgetTrigger, boolean animate) {
        // Falls back to the application context when there is no activity.
        Context context = activity != null ? activity : MobilistenInitProvider.getAppContext();
        Intent intent = new Intent(context, ChatActivity.class);
        ArrayList<String> openChatIds = getAllOpenChatIds();
        // The chid extra is set only for exactly one open chat; with none or several, the screen
        // opens without one.
        if (openChatIds.size() == 1) {
            intent.putExtra("chid", openChatIds.get(0));
        }
        // NEW_TASK is required when starting from the application context, and is also added when
        // asked for.
        if (activity == null || isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The chat's answer to a feedback rating: 1 sad, 2 neutral, 3 happy.
     */
    public static String getRatingResponse(Context context, int rating) {
        // Any rating other than 1 or 2, including 0 or 5, maps to the happy text.
        return context.getString(rating == 1 ? StringRes.livechat_messages_feedback_rating_sad
                : rating == 2 ? StringRes.livechat_messages_feedback_rating_neutral : StringRes.livechat_messages_feedback_rating_happy);
    }

    public static String getFeedbackResponse(SalesIQChat chat, Context context) {
        return context.getString(StringRes.livechat_messages_feedback_response);
    }

    public static String getThankingResponse(SalesIQChat chat, Context context) {
        return context.getString(StringRes.livechat_messages_feedback_thanks);
    }

    /**
     * Asks the visitor for their feedback on the chat, sent with the chat's rating (its newest rated feedback message's, else 0).
     */
    public static void showFeedbackDialog(Context context, SalesIQChat chat) {
        int rating = 0;
        // Starting below every server time makes the first rated feedback message always count.
        long newest = Long.MIN_VALUE;
        for (Message message : MessagesRepository.getInstance(MobilistenInitProvider.application()).messagesNow(chat.getChid())) {
            // With >=, a later message in the list with the same server time replaces an earlier
            // one.
            if (message.getMessageType() == Message.MessageType.Feedback && message.getAttachment() != null && message.getAttachment().getRating() != null && message.getServerTime() >= newest) {
                rating = message.getAttachment().getRating();
                newest = message.getServerTime();
            }
        }
        showFeedbackDialog(context, chat, rating);
    }

    /**
     * The value as a number, or 0 when it is none.
     */
    public static long getLong(Object value) {
        try {
            // Unlike getInteger, this does no trimming: " 12" gives 0, and so do null and a
            // decimal such as 3.5.
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Whether the activity is still shown, or can be.
     */
    public static boolean isActivityLive(Activity activity) {
        // Null counts as not live.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Whether the chat shows the operator's image beside their messages (the "show_operator_image" setting).
     */
    public static boolean canShowOperatorImageInChat() {
        return ChatConfig.getPreferences().getBoolean("show_operator_image", false);
    }

    public static void log(String message) {
        // Goes to logcat at debug level and to the in-memory ring.
        Log.d(TAG, message);
        synchronized (LOGS) {
            LOGS.add(message);
            // At the 101st line the oldest is dropped, which keeps the last 100.
            if (LOGS.size() > 100) LOGS.remove(0);
        }
    }

    /**
     * The SDK's last log lines, which the visitor can send to the operator who asks for them.
     */
    public static ArrayList<Object> getLogs() {
        synchronized (LOGS) {
            // A copy taken under the lock, so callers can iterate while others keep logging.
            return new ArrayList<>(LOGS);
        }
    }

    /**
     * Whether the visitor must consent to the chat (GDPR) before it counts as read.
     */
    public static boolean requireChatGDPRConsent() {
        SharedPreferences preferences = ChatConfig.getPreferences();
        // False when preferences are missing.
        return preferences != null && preferences.getBoolean("chat_gdpr_consent", false);
    }

    public static void log(Throwable throwable) {
        // Goes to logcat only; these lines do not enter the ring that getLogs returns.
        Log.e(TAG, throwable.toString(), throwable);
    }

    /** The text with its HTML entities (&amp;amp;, &amp;lt;, ...) turned back into characters. */
    public static String unescapeHtml(String text) {
        // Tags are parsed too and dropped: "<b>Hi</b> &amp; bye" gives "Hi & bye".
        return text == null ? null : android.text.Html.fromHtml(text, android.text.Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /** The title the host app set for the article screens ("custom_article_title" setting). */
    public static String getCustomArticleTitle() {
        return getSetting("custom_article_title");
    }

    /** The drawable tinted with that colour. */
    public static android.graphics.drawable.Drawable changeDrawableColor(android.content.Context context, int drawable, int color) {
        // Loads the resource through ContextCompat, then hands it with the colour to
        // DrawableExtensions.applyTint.
        return DrawableExtensions.applyTint(androidx.core.content.ContextCompat.getDrawable(context, drawable), color);
    }
}
