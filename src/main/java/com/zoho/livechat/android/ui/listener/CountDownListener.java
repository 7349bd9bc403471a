/*
 * Countdown callbacks: the seconds left on each tick, then finish.
 */
package com.zoho.livechat.android.ui.listener;

public interface CountDownListener {

    void onTick(int secondsLeft);

    void onFinish();
}
