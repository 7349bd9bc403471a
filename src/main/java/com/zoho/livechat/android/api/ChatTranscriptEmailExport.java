/*
 * Emails a chat's transcript on a worker thread: run posts the recipient list to the visitor
 * conversation mail endpoint and branches on the status code. A 204 broadcasts a local refresh
 * intent for the chat and calls onSuccess. Any other status reads the error body and hands its
 * parsed code and message to onError. The listener gets onComplete in finally and is then dropped.
 */
package com.zoho.livechat.android.api;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.zoho.livechat.android.constants.ApiConstants;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.salesiqembed.ktx.InputStreamExtensions;
import com.zoho.salesiqembed.ktx.SalesIQExtensionsKt;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatTranscriptEmailExport extends Thread {

    public String chatId;
    public String conversationId;
    public ArrayList emailAddresses;
    public TranscriptEmailCallback listener;

    /**
     * Stays empty after a 204 or an exception; after any other status it holds the raw error body,
     * readable once run has returned.
     */
    public String responseBody = "";

    public ChatTranscriptEmailExport(String chatId, String conversationId, ArrayList emailAddresses, TranscriptEmailCallback transcriptEmailCallback) {
        this.chatId = chatId;
        this.conversationId = conversationId;
        this.emailAddresses = emailAddresses;
        this.listener = transcriptEmailCallback;
    }

    @Override
    public void run() {
        try {
            // Only conversationId goes into the path; chatId is used just for the broadcast and
            // the callbacks.
            String urlString = ApiConstants.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/mail", LiveChatUtil.getScreenName(), this.conversationId);
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(urlString).openConnection());
            // The helper's returned connection replaces the local one, so headers are set before
            // the timeouts and method.
            connection = LiveChatUtil.getCommonHeaders(connection);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            // Must precede getOutputStream, or the POST body cannot be written.
            connection.setDoOutput(true);
            Map<String, String> postData = new HashMap<>();
            postData.put("to_address", this.emailAddresses.toString());
            postData.put("data", "messages");
            SalesIQExtensionsKt.writeParams(connection.getOutputStream(), postData);

            int responseCode = connection.getResponseCode();
            // Only 204 counts as sent; a 200 still goes to the error branch.
            if(responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                Intent intent = new Intent("receivelivechat");
                intent.putExtra("message", "refreshchat");
                intent.putExtra("chid", chatId);
                intent.putExtra("sentmail", true);
                LocalBroadcastManager.getInstance(MobilistenInitProvider.getAppContext()).sendBroadcast(intent);
                if(this.listener != null){
                    this.listener.onSuccess();
                }
            } else {
                this.responseBody = InputStreamExtensions.readAsString(connection.getErrorStream());
                int code = ApiErrorParser.getErrorCode(this.responseBody);
                if(this.listener != null){
                    this.listener.onError(chatId, code, ApiErrorParser.getErrorMessage(this.responseBody));
                }
                LiveChatUtil.log("ChatTranscriptEmailExport | response | " + this.responseBody);
            }
        }catch (Exception e){
            // A failed request or an error body that is not JSON reaches the listener as an error
            // with code -1, before onComplete.
            LiveChatUtil.log(e);
            if(this.listener != null){
                this.listener.onError(chatId, -1, e.getMessage());
            }
        }finally {
            if(this.listener != null){
                this.listener.onComplete();
                // Clearing the listener means a later call to run fires no callbacks.
                this.listener = null;
            }
        }
    }

}
