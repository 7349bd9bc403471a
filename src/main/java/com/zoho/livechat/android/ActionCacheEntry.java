/*
 * Plain record with public mutable fields that the chat code updates as the action runs;
 * ActionStore keeps these entries by message id. The timer, when present, is an
 * ActionCountDownTimer that hands its entry back when time runs out.
 */
package com.zoho.livechat.android;

import com.zoho.commons.ActionCountDownTimer;

/**
 * A client action of a card message that was started: pending while inProgress (since startTime),
 * or finished with a status ("success", "failure" or "timeout") and its message.
 */
public class ActionCacheEntry {
    public String messageId;
    public String elementId;
    public String name;
    public String label;
    public String clientActionName;
    /**
     * True while the action is pending; once it is false, status and statusMessage describe how it
     * ended.
     */
    public boolean inProgress;
    public String status;
    public String statusMessage;
    public long startTime;
    public ActionCountDownTimer timer;

    public ActionCacheEntry(String messageId, String elementId, String name, String label, String clientActionName, boolean inProgress,
                            String status, String statusMessage, long startTime, ActionCountDownTimer timer) {
        this.messageId = messageId;
        this.elementId = elementId;
        this.name = name;
        this.label = label;
        this.clientActionName = clientActionName;
        this.inProgress = inProgress;
        this.status = status;
        this.statusMessage = statusMessage;
        this.startTime = startTime;
        this.timer = timer;
    }
}
