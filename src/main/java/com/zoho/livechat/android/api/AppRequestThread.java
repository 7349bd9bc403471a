/*
 * Sends one local broadcast from its own thread: an Intent with action "receivelivechat", message
 * "appstatus" and the given app id, which LocalBroadcastManager delivers only to receivers in this
 * process. MobilistenInitProvider's app context must exist when run executes.
 */
package com.zoho.livechat.android.api;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.provider.MobilistenInitProvider;

/**
 * Has the app's status looked at again: the open chat screen refreshes what the app's status
 * decides ("appstatus").
 */
public class AppRequestThread extends Thread {

    private final String appId;

    public AppRequestThread(String appId) {
        this.appId = appId;
    }

    @Override
    public void run() {
        Intent intent = new Intent("receivelivechat");
        intent.putExtra("message", "appstatus");
        intent.putExtra("app_id", appId);
        LocalBroadcastManager.getInstance(MobilistenInitProvider.getAppContext()).sendBroadcast(intent);
    }
}
