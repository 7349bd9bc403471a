/*
 * Timer callbacks: the milliseconds remaining at each tick, then finish.
 */
package com.zoho.livechat.android.ui.listener;

public interface TimerListener {
    void onTimerTick(long millisUntilFinished);

    void onTimerFinished();
}
