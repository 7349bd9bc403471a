/*
 * Row holder for a text message: the base holder keeps the row view and the action listener, and
 * is then given the group that holds the message's content.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.zoho.livechat.android.ui.listener.CardActionListener;

/**
 * A text message in its bubble, with its time and status.
 */
public class TextMessageViewHolder extends BaseChatViewHolder {

    public TextMessageViewHolder(View itemView, ViewGroup messageParent, CardActionListener cardActionListener) {
        super(itemView, cardActionListener);
        setMessageParent(messageParent);
    }
}
