/*
 * Builds the chat server's URLs from the server_url preference: a normalized base, then the
 * visitor v2 photo paths for an attender or a user, each under the screen name from LiveChatUtil.
 */
package com.zoho.livechat.android.constants;

import android.content.SharedPreferences;

import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.utils.LiveChatUtil;

public class ApiConstants {

    /**
     * The one setting that points the SDK at its chat server: its key in ChatConfig's preferences.
     */
    public static final String SERVER_URL = "server_url";

    /**
     * The chat server's base URL without a trailing slash, or null while it is not set.
     */
    public static String getBaseUrl() {
        SharedPreferences preferences = ChatConfig.getPreferences();
        String url = preferences == null ? null : preferences.getString(SERVER_URL, null);
        // The regex strips every trailing slash, so a stored "abc///" becomes "abc".
        return url == null ? null : url.replaceAll("/+$", "");
    }

    /** The image of the chat's attender (an operator or a bot), by its image key or id. */
    public static String getAttenderImageUrl(String id, boolean isBot) {
        // Concatenation turns a missing base into the text "null" at the start of the address.
        return getBaseUrl() + "/visitor/v2/" + LiveChatUtil.getScreenName() + (isBot ? "/bots/" : "/operators/") + id + "/photo";
    }

    /**
     * The address of a user's (an operator's) picture on the chat server, or of its thumbnail.
     */
    public static String getUserImageUrl(String userId, boolean thumbnail) {
        // thumbnail adds ?thumbnail=true; otherwise the full-size path is used.
        return getBaseUrl() + "/visitor/v2/" + LiveChatUtil.getScreenName() + "/users/" + userId + "/photo" + (thumbnail ? "?thumbnail=true" : "");
    }
}
