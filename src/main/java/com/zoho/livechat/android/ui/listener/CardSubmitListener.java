package com.zoho.livechat.android.ui.listener;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

/**
 * What the chat does with a card's answer: the text to show as the visitor's message, the card's
 * type, the value the bot reads and, where the card names one, its action's value.
 */
public interface CardSubmitListener {
    void onSubmit(String text, Message.MessageType type, Object value, String actionValue);
}
