/*
 * Callbacks for a countdown: one call per tick with the time left, then one with the action card
 * when it ends.
 */
package com.zoho.livechat.android.listeners;

import com.zoho.livechat.android.ActionCacheEntry;

public interface LoaderTimerListener {
    void onTick(int timeLeft);

    void onFinish(ActionCacheEntry actionCard);
}
