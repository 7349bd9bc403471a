package com.zoho.livechat.android.api;

/**
 * onComplete always comes last, once per export, even after an exception.
 */
public interface TranscriptEmailCallback {
    public void onSuccess();

    public void onError(String str, int i, String str2);

    public void onComplete();
}
