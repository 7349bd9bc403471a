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
     * A message was pressed long: the actions it allows are offered.
     */
    void onMessageLongClick(Message message);

    /**
     * A file that is on the device was tapped: it opens.
     */
    void openFile(java.io.File file);

    /**
     * A card's image was tapped.
     */
    void onImageClick(Message message);

    /**
     * A bot asked for a file and its upload button was tapped.
     */
    void onFileUploadClick(Message message);

    /**
     * The pre-chat form's button was tapped.
     */
    void onFormClick();

    /**
     * The request-log button was tapped.
     */
    void onRequestLogClick();
}
