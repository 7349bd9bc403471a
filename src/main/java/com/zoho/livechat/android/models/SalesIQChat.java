/*
 * Mutable record of one chat's state: the ids that tie it to the server, its status, who attends
 * it, queue and waiting data, the unread count and the last message. Only the constructor sets
 * chid and visitorid, since no setter exists for them. Every other field starts at the Java
 * default (null, 0 or false) until its setter runs. No method synchronizes, so callers that share
 * an instance across threads coordinate access themselves.
 */
package com.zoho.livechat.android.models;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

/**
 * A visitor's chat. Status 1 and 5 mean it waits for an operator.
 */
public class SalesIQChat {

    /**
     * Fixed by the constructor; with no setter, getChid always returns the value first passed in.
     */
    private String chid;
    private String visitorid;
    /**
     * The class attaches no meaning to the number; setStatus overwrites it without any check.
     */
    private int status;
    private long waitingTimerStartTime;
    private boolean showQueue;
    /**
     * convID and rchatid stay null until their setters run, so a fresh chat has no server
     * conversation or event id.
     */
    private String convID;
    private String rchatid;
    private boolean triggeredChat;
    /**
     * A plain int with no bounds check; only setUnreadCount changes it, so clearing it means
     * setting 0.
     */
    private int unreadCount;
    /**
     * The three attender fields are set independently, so the name, id and image key can disagree
     * until all three are written.
     */
    private String attenderName;
    private String attenderid;
    private String attenderImgkey;
    /**
     * False by default, so a chat reads as operator-attended until setBotAttender(true) is called.
     */
    private boolean botAttender;
    private String departmentName;
    private String question;
    private String visitid;
    /**
     * Held by reference: getLastMessage hands back the very object that was passed to
     * setLastMessage.
     */
    private Message lastMessage;
    private long lastmsgtime;
    /**
     * Starts at 0, which the getter treats as no end set, so a new chat has no idle end until
     * setRemainingTime runs.
     */
    private long remainingTime;
    /**
     * Starts at 0 until setQueuePosition runs; canShowQueue decides whether it is shown at all.
     */
    private int queuePosition;
    private long queueStartTime;
    /**
     * Starts at 0 until set, so by this rule no earlier message is locked.
     */
    private long chatLastInitiatedTime;

    /**
     * Takes the two ids and the status; every other field keeps its default until its setter runs.
     */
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

    public String getAttenderName() {
        return attenderName;
    }

    public void setAttenderName(String attenderName) {
        this.attenderName = attenderName;
    }

    public String getAttenderid() {
        return attenderid;
    }

    public void setAttenderid(String attenderid) {
        this.attenderid = attenderid;
    }

    public String getAttenderImgkey() {
        return attenderImgkey;
    }

    public void setAttenderImgkey(String attenderImgkey) {
        this.attenderImgkey = attenderImgkey;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * The visit's number that the chat history shows.
     */
    public String getVisitid() {
        return visitid;
    }

    public void setVisitid(String visitid) {
        this.visitid = visitid;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * When the last message came, in milliseconds.
     */
    public long getLastmsgtime() {
        return lastmsgtime;
    }

    public void setLastmsgtime(long lastmsgtime) {
        this.lastmsgtime = lastmsgtime;
    }

    /**
     * How long, in seconds, until an idle chat ends; 0 when no end is set.
     */
    public long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    /**
     * The visitor's place in the queue.
     */
    public int getQueuePosition() {
        return queuePosition;
    }

    public void setQueuePosition(int queuePosition) {
        this.queuePosition = queuePosition;
    }

    public void setQueueStartTime(long queueStartTime) {
        this.queueStartTime = queueStartTime;
    }
}
