/*
 * Extends CountDownTimer to forward each tick's remaining milliseconds and the finish to
 * registered TimerListeners. It also records string tags in a static list shared by all instances,
 * so callers can check whether a timer with a given tag was created and not yet removed.
 */
package com.zoho.livechat.android.ui;

import android.os.CountDownTimer;

import com.zoho.livechat.android.ui.listener.TimerListener;

import java.util.ArrayList;

public class TagCountDownTimer extends CountDownTimer {
    // Tags of all timers created, until removed with removeTag
    public static final ArrayList activeTags = new ArrayList();

    public ArrayList<TimerListener> listeners = new ArrayList();

    public  TagCountDownTimer(final String tag, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        // A duplicate tag is stored once, so one removeTag clears a tag shared by several timers.
        // Finishing does not remove the tag.
        if(!activeTags.contains(tag))
            activeTags.add(tag);
    }

    public void addListener(TimerListener listener) {
        listeners.add(listener);
    }

    public static boolean isActive(String tag) {
        return activeTags.contains(tag);
    }

    public static void removeTag(String tag) {
        activeTags.remove(tag);
    }

    public void onFinish() {
        for (TimerListener listener : listeners) {
            listener.onTimerFinished();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        for (TimerListener listener : listeners) {
            listener.onTimerTick(millisUntilFinished);
        }
    }
}
