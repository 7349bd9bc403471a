package com.zoho.livechat.android.ui.listener;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

/**
 * What the chat screen does when a message row is acted on.
 */
public interface CardActionListener {

    /**
     * A failed message's status icon was tapped.
     */
    void onCardAction(Message message, int position);

    /**
     * The load-more row above this (the oldest shown) message was tapped.
     */
    void onLoadMoreClick(Message message);

    /**
     * A card's image was tapped.
     */
    void onImageClick(Message message);
}
