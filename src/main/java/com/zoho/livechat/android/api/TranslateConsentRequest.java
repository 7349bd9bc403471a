/*
 * Posts the visitor id, language and yes-or-no consent as form parameters to the screen's
 * translateconsent.ls endpoint, on the thread that execute starts. The response code is only
 * logged, and any exception is caught and logged, so the caller learns nothing of the outcome.
 */
package com.zoho.livechat.android.api;

import com.zoho.livechat.android.constants.ServerUrls;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.salesiqembed.ktx.SalesIQExtensionsKt;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server whether the visitor accepts the translation of the chat into their language,
 * on its own thread.
 */
public class TranslateConsentRequest extends Thread {

    private final String visitorId;
    private final String language;
    private final boolean accepted;

    public TranslateConsentRequest(String visitorId, String language, boolean accepted) {
        this.visitorId = visitorId;
        this.language = language;
        this.accepted = accepted;
    }

    public void execute() {
        // Thread.start may run only once, so calling execute twice on one instance throws
        // IllegalThreadStateException.
        start();
    }

    @Override
    public void run() {
        try {
            // The base comes from ServerUrls, which reads the same stored server_url as the v2 API
            // calls.
            String url = ServerUrls.getServerUrl() + "/" + LiveChatUtil.getScreenName() + "/translateconsent.ls";
            HttpURLConnection connection = LiveChatUtil.getCommonHeaders((HttpURLConnection) new URL(url).openConnection());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            Map<String, String> params = new HashMap<>();
            params.put("visitorid", visitorId);
            params.put("lang", language);
            // consent goes as the text "true" or "false".
            params.put("consent", String.valueOf(accepted));
            SalesIQExtensionsKt.writeParams(connection.getOutputStream(), params);
            LiveChatUtil.log("TranslateConsentRequest | response code | " + connection.getResponseCode());
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
    }
}
