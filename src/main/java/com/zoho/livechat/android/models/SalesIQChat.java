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
    private String convID;
    private String rchatid;
    private boolean triggeredChat;
    private int unreadCount;
    private boolean botAttender;
    private long chatLastInitiatedTime;

    public SalesIQChat(String chid, String visitorid, int status) {
        this.chid = chid;
        this.visitorid = visitorid;
        this.status = status;
    }

    /**
     * Whether a bot, not an operator, attends the chat.
     */
    public boolean isBotAttender() {
        return botAttender;
    }

    public void setBotAttender(boolean botAttender) {
        this.botAttender = botAttender;
    }

    /**
     * When the chat was last started again, in milliseconds; messages before it can no longer be edited.
     */
    public long getChatLastInitiatedTime() {
        return chatLastInitiatedTime;
    }

    public void setChatLastInitiatedTime(long chatLastInitiatedTime) {
        this.chatLastInitiatedTime = chatLastInitiatedTime;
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

    /**
     * The conversation's id on the server, which the chat's messages are sent to.
     */
    public String getConvID() {
        return convID;
    }

    public void setConvID(String convID) {
        this.convID = convID;
    }

    /**
     * The id the server's real-time events (typing) carry for this chat.
     */
    public String getRchatid() {
        return rchatid;
    }

    public void setRchatid(String rchatid) {
        this.rchatid = rchatid;
    }

    public boolean isTriggeredChat() {
        return triggeredChat;
    }

    public void setTriggeredChat(boolean triggeredChat) {
        this.triggeredChat = triggeredChat;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
