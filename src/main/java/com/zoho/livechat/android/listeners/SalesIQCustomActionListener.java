/*
 * Lets a host handler report a client action's outcome; each result has a plain form and a String
 * overload that also carries the message to show.
 */
package com.zoho.livechat.android.listeners;

/**
 * How the host app's handler answers a client action, with or without a message to show.
 */
public interface SalesIQCustomActionListener {
    void onSuccess();

    void onFailure();

    void onSuccess(String successMessage);

    void onFailure(String errorMessage);
}
