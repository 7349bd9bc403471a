package com.zoho.livechat.android.models;

/**
 * A visitor's chat. Status 1 and 5 mean it waits for an operator.
 */
public class SalesIQChat {

    private String chid;
    private String visitorid;
    private int status;
    private long waitingTimerStartTime;
    private boolean showQueue;

    public SalesIQChat(String chid, String visitorid, int status) {
        this.chid = chid;
        this.visitorid = visitorid;
        this.status = status;
    }

    public String getChid() {
        return chid;
    }

    /**
     * The id the server's conversation paths carry.
     */
    public String getVisitorid() {
        return visitorid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * When the visitor started waiting, in milliseconds; 0 when not set.
     */
    public long getWaitingTimerStartTime() {
        return waitingTimerStartTime;
    }

    public void setWaitingTimerStartTime(long waitingTimerStartTime) {
        this.waitingTimerStartTime = waitingTimerStartTime;
    }

    /**
     * Whether the visitor is shown their place in the queue rather than a waiting time.
     */
    public boolean canShowQueue() {
        return showQueue;
    }

    public void setShowQueue(boolean showQueue) {
        this.showQueue = showQueue;
    }
}
