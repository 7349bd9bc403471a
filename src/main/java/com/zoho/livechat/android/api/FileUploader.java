/*
 * Posts one file's raw bytes to the chat's files endpoint, tagged with the message id and file
 * name, from the thread that upload starts. The callback hears onSuccess for a 2xx status, or
 * onError with the parsed server error, or with the exception's message when the request itself
 * fails.
 */
package com.zoho.livechat.android.api;

import com.zoho.livechat.android.constants.ApiConstants;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.salesiqembed.ktx.InputStreamExtensions;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Uploads a file of the visitor's chat (its content, as a message of that id) on its own thread,
 * so every callback runs on this thread; onComplete comes last.
 */
public class FileUploader extends Thread {

    private final String filePath;
    private final String visitorId;
    private final String messageId;
    private final String chatId;
    private final TranscriptEmailCallback listener;

    public FileUploader(String filePath, String visitorId, String messageId, String chatId, TranscriptEmailCallback listener) {
        this.filePath = filePath;
        this.visitorId = visitorId;
        this.messageId = messageId;
        this.chatId = chatId;
        this.listener = listener;
    }

    public void upload() {
        // Thread.start may run only once, so a second upload on the same instance throws
        // IllegalThreadStateException.
        start();
    }

    @Override
    public void run() {
        try {
            // Only the path's last element is sent, URL-encoded as UTF-8: "photo 1.jpg" becomes
            // "photo+1.jpg".
            String name = Paths.get(filePath).getFileName().toString();
            String urlString = ApiConstants.getBaseUrl() + String.format("/visitor/v2/%1$s/visitors/%2$s/chats/%3$s/files?message_id=%4$s&file_name=%5$s",
                    LiveChatUtil.getScreenName(), visitorId, chatId, messageId, URLEncoder.encode(name, "UTF-8"));
            HttpURLConnection connection = LiveChatUtil.getCommonHeaders((HttpURLConnection) new URL(urlString).openConnection());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream output = connection.getOutputStream()) {
                // The whole file is read into memory and written as the body; try-with-resources
                // closes the stream before the status is read.
                output.write(Files.readAllBytes(Paths.get(filePath)));
            }
            // Integer division buckets the status: 201 / 100 = 2 counts as success, while 404 /
            // 100 = 4 does not.
            if (connection.getResponseCode() / 100 == 2) {
                listener.onSuccess();
            } else {
                String body = InputStreamExtensions.readAsString(connection.getErrorStream());
                listener.onError(ApiErrorParser.getErrorMessage(body), ApiErrorParser.getErrorCode(body), body);
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
            // Local failures, such as an unreadable file or a bad URL, report code -1 and no body.
            listener.onError(e.getMessage(), -1, null);
        } finally {
            listener.onComplete();
        }
    }
}
