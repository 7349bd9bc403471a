package com.zoho.livechat.android.ui.listener;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

/**
 * Where a card's reply goes: the visitor's answer (a rating, a choice) sent as a message of its type.
 */
public interface CardSubmitListener {

    /**
     * value: the answer; label: the text shown for it; zuid: whom it is about, where it names someone.
     */
    void onCardSubmit(String value, Message.MessageType messageType, String label, String zuid);
}
