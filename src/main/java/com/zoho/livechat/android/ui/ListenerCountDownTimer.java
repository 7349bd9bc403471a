/*
 * Extends Android's CountDownTimer to pass each tick and the finish to every registered
 * CountDownListener, reporting the remaining time in whole seconds.
 */
package com.zoho.livechat.android.ui;

import android.os.CountDownTimer;

import com.zoho.livechat.android.ui.listener.CountDownListener;

import java.util.ArrayList;

public class ListenerCountDownTimer extends CountDownTimer {
    public ArrayList<CountDownListener> listeners = new ArrayList();

    public ListenerCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void addListener(CountDownListener listener) {
        listeners.add(listener);
    }

    public void onFinish() {
        for (CountDownListener listener : listeners) {
            listener.onFinish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        for (CountDownListener listener : listeners) {
            // Integer division truncates, so 2999 ms remaining reports 2, and a tick with under
            // 1000 ms left reports 0.
            listener.onTick((int) (millisUntilFinished/1000));
        }

    }
}
