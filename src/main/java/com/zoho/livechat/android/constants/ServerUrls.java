/*
 * Delegates to ApiConstants.getBaseUrl, so one stored server_url governs both kinds of call.
 */
package com.zoho.livechat.android.constants;

public class ServerUrls {

    /**
     * The base URL of the server's .ls calls: the same server as ApiConstants.getBaseUrl().
     */
    public static String getServerUrl() {
        return ApiConstants.getBaseUrl();
    }
}
