/*
 * Posts a conversation's rating and feedback text to the visitor v2 feedback endpoint on a thread
 * the caller starts. Success and failure are only logged; nothing reports back to the caller.
 */
package com.zoho.livechat.android.api;

import com.zoho.livechat.android.constants.ApiConstants;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.salesiqembed.ktx.SalesIQExtensionsKt;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the visitor's rating of a conversation, and what they wrote of it, on its own thread.
 */
public class FeedbackRequest extends Thread {

    private final String conversationId;
    private final int rating;
    private final String feedback;

    public FeedbackRequest(String conversationId, int rating, String feedback) {
        this.conversationId = conversationId;
        this.rating = rating;
        this.feedback = feedback;
    }

    @Override
    public void run() {
        try {
            // With no server_url set, getBaseUrl gives null, the string starts with "null", and
            // new URL throws, which the catch logs.
            String urlString = ApiConstants.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/feedback", LiveChatUtil.getScreenName(), conversationId);
            HttpURLConnection connection = LiveChatUtil.getCommonHeaders((HttpURLConnection) new URL(urlString).openConnection());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            Map<String, String> params = new HashMap<>();
            params.put("rating", String.valueOf(rating));
            params.put("feedback", feedback);
            // The rating goes as its decimal text, so 4 is sent as "4"; getResponseCode on the
            // next line waits for the server's reply.
            SalesIQExtensionsKt.writeParams(connection.getOutputStream(), params);
            LiveChatUtil.log("FeedbackRequest | response | " + connection.getResponseCode());
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
    }
}
