/*
 * Keeps the SDK's process-wide state in static fields: the ApplicationManager, the host app's
 * listener, and the registry of client action names with the handler that runs them; Session
 * resolves the open chat through LiveChatUtil. Each setter replaces the previous value outright,
 * so the last call wins.
 */
package com.zoho.livechat.android;

import com.zoho.livechat.android.listeners.SalesIQListener;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;
import com.zoho.livechat.android.operation.ApplicationManager;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.ArrayList;
import java.util.List;

public class ZohoLiveChat {

    /**
     * Stays as last set; nothing in this class resets it.
     */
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
            // Two lookups: LiveChatUtil gives the current chat id, then the chat stored under that
            // id.
            return LiveChatUtil.getChat(LiveChatUtil.getCurrentChatID());
        }
    }

    /**
     * The client actions that the host app registers, and its handler that runs them: the cards
     * offer only registered actions, and wait for the handler's answer until the "timeout"
     * preference (milliseconds, 30 s by default) runs out.
     */
    public static class ActionRegistry {

        public interface ActionHandler {
            void handleCustomAction(ActionData data, SalesIQCustomActionListener listener);
        }

        /**
         * Names in registration order, without repeats.
         */
        private static final List<String> actionNames = new ArrayList<>();
        private static ActionHandler actionHandler;

        public static void registerAction(String name) {
            // contains compares with equals, so registering "a", "b", "a" leaves [a, b].
            if (!actionNames.contains(name)) {
                actionNames.add(name);
            }
        }

        public static List<String> getActionNames() {
            // Returns the registry's own list, so names registered later show up in a list fetched
            // earlier.
            return actionNames;
        }

        public static void setActionHandler(ActionHandler handler) {
            // Replaces any earlier handler; passing null clears it.
            actionHandler = handler;
        }

        public static ActionHandler getActionHandler() {
            return actionHandler;
        }
    }
}
