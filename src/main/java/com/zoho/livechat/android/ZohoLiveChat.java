package com.zoho.livechat.android;

import com.zoho.livechat.android.listeners.SalesIQListener;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.operation.ApplicationManager;
import com.zoho.livechat.android.utils.LiveChatUtil;

public class ZohoLiveChat {

    private static ApplicationManager applicationManager;

    private static SalesIQListener listener;

    /**
     * Null until the SDK has started (MobilistenInitProvider).
     */
    public static ApplicationManager getApplicationManager() {
        return applicationManager;
    }

    public static void setApplicationManager(ApplicationManager manager) {
        applicationManager = manager;
    }

    /**
     * The host app's listener, or null.
     */
    public static SalesIQListener getListener() {
        return listener;
    }

    public static void setListener(SalesIQListener salesIQListener) {
        listener = salesIQListener;
    }

    /**
     * The visitor's chat session: the chat they have open.
     */
    public static class Session {
        public static SalesIQChat getCurrent() {
            return LiveChatUtil.getChat(LiveChatUtil.getCurrentChatID());
        }
    }
}
