/*
 * Callback for a tapped conversation row, handed that row's chat.
 */
package com.zoho.livechat.android.ui.fragments.conversationlist;

import com.zoho.livechat.android.models.SalesIQChat;

/** Told of a tap on a conversation row. */
public interface ConversationClickListener {
    void onConversationClick(SalesIQChat chat);
}
