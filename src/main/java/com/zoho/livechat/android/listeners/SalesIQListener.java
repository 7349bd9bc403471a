package com.zoho.livechat.android.listeners;

/**
 * What the host app hears from the SDK.
 */
public interface SalesIQListener {

    /**
     * Whether the host's own launcher should show now, told only when it changes.
     */
    void handleCustomLauncherVisibility(boolean visible);
}
