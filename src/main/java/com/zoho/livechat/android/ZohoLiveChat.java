package com.zoho.livechat.android;

import com.zoho.livechat.android.operation.ApplicationManager;

public class ZohoLiveChat {

    private static ApplicationManager applicationManager;

    /**
     * Null until the SDK has started (MobilistenInitProvider).
     */
    public static ApplicationManager getApplicationManager() {
        return applicationManager;
    }

    public static void setApplicationManager(ApplicationManager manager) {
        applicationManager = manager;
    }
}
