/*
 * One implementer takes both TimerListener's ticks and the row's fetch and sync requests.
 */
package com.zoho.livechat.android.ui.listener;

/**
 * A conversation row's actions: its waiting timer's ticks and finish, re-reading its chat, syncing it.
 */
public interface ConversationActionListener extends TimerListener {
    void fetchChat();

    void syncConversation();
}
