/*
 * A callback pair: onSuccess when the resource opened, onFailure with an error code and message.
 */
package com.zoho.livechat.android.modules.knowledgebase.ui.listeners;

/**
 * Whether a knowledge-base resource could be opened.
 */
public interface OpenResourceListener {
    void onSuccess();

    void onFailure(int errorCode, String errorMessage);
}
