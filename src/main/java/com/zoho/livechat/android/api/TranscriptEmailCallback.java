package com.zoho.livechat.android.api;

/**
 * onComplete always comes last, once per export, even after an exception. FileUploader, which
 * shares it, hands onError its error's message, code and the server's answer instead.
 */
public interface TranscriptEmailCallback {
    public void onSuccess();

    public void onError(String chatId, int code, String message);

    public void onComplete();
}
