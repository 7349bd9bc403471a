/*
 * A CountDownTimer bound to one ActionCacheEntry. Once started, it relays each tick and the finish
 * to whichever listener is set at that moment; with no listener, the events are dropped.
 */
package com.zoho.commons;

import android.os.CountDownTimer;

import com.zoho.livechat.android.ActionCacheEntry;
import com.zoho.livechat.android.listeners.LoaderTimerListener;

/**
 * Counts down the time a pending client action has left, and tells its listener the seconds left
 * and, at the end, the entry that timed out.
 */
public class ActionCountDownTimer extends CountDownTimer {

    private final ActionCacheEntry entry;
    private LoaderTimerListener listener;

    public ActionCountDownTimer(long millisInFuture, long countDownInterval, ActionCacheEntry entry) {
        super(millisInFuture, countDownInterval);
        this.entry = entry;
    }

    public void setListener(LoaderTimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            // Whole seconds, rounded down: 4500 ms left gives 4.
            listener.onTick((int) (millisUntilFinished / 1000));
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            // The entry given at construction, so the listener learns which action expired.
            listener.onFinish(entry);
        }
    }
}
