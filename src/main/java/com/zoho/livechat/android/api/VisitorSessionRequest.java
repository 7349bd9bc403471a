/*
 * Posts the visitor id and whether the waiting time is over to the screen's visitorsession.ls
 * endpoint, on the thread that execute starts. The outcome is only logged; a failure of any kind
 * ends in the catch.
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
 * Tells the server about a visitor's waiting session (for the chat whose visitor id it carries),
 * on its own thread.
 */
public class VisitorSessionRequest extends Thread {

    private final String visitorId;
    private final boolean waitingTimeOver;

    public VisitorSessionRequest(String visitorId, boolean waitingTimeOver) {
        this.visitorId = visitorId;
        this.waitingTimeOver = waitingTimeOver;
    }

    public void execute() {
        // A second execute on the same instance throws IllegalThreadStateException, since
        // Thread.start runs only once.
        start();
    }

    @Override
    public void run() {
        try {
            String url = ServerUrls.getServerUrl() + "/" + LiveChatUtil.getScreenName() + "/visitorsession.ls";
            HttpURLConnection connection = LiveChatUtil.getCommonHeaders((HttpURLConnection) new URL(url).openConnection());
            // Connecting and reading each give up after 30000 ms (30 s); a timeout throws
            // SocketTimeoutException, which the catch logs.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            Map<String, String> params = new HashMap<>();
            params.put("visitorid", visitorId);
            // Sent as the text "true" or "false".
            params.put("waitingtimeover", String.valueOf(waitingTimeOver));
            SalesIQExtensionsKt.writeParams(connection.getOutputStream(), params);
            LiveChatUtil.log("VisitorSessionRequest | response code | " + connection.getResponseCode());
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
    }
}
