/*
 * Fans a CountDownTimer's tick and finish callbacks out to the ConversationActionListener objects
 * that addListener appends to a raw list.
 */
package com.zoho.livechat.android.ui;

import android.os.CountDownTimer;

import com.zoho.livechat.android.ui.listener.ConversationActionListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Forwards each tick and the finish to every added listener, in the order they were added.
 */
public class ConversationActionCountDownTimer extends CountDownTimer {
    /**
     * Every entry must be a ConversationActionListener, because both callbacks cast each element.
     */
    public ArrayList listeners=new ArrayList();

    /**
     * Both values go unchanged to CountDownTimer: the total run time and the spacing of the ticks,
     * in milliseconds.
     */
    public ConversationActionCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void addListener(ConversationActionListener conversationActionListener){
        // Nothing checks for duplicates, so a listener added twice is called twice per callback.
        listeners.add(conversationActionListener);
    }

    @Override
    public void onFinish() {
        // Adding a listener from inside a callback throws ConcurrentModificationException.
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ConversationActionListener listener=(ConversationActionListener)it.next();
            listener.onTimerFinished();
        }
    }

    /**
     * The remaining milliseconds are forwarded unchanged to each listener's onTimerTick.
     */
    @Override
    public void onTick(long remainingMillis) {
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ConversationActionListener listener=(ConversationActionListener)it.next();
            listener.onTimerTick(remainingMillis);
        }
    }
}
