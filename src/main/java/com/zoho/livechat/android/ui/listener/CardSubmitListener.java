/*
 * Callback for a card answer: implementers supply onCardSubmit, and onSubmit adapts other value
 * types to it.
 */
package com.zoho.livechat.android.ui.listener;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

/**
 * Takes the visitor's answer to a bot's card into the chat as a sent message.
 */
public interface CardSubmitListener {

    /**
     * The chat shows text; value is the answer sent for the card of that type, extra what the
     * card adds to it (an option's id, say).
     */
    void onCardSubmit(String text, Message.MessageType type, String value, String extra);

    /**
     * A card's answer whose value may be other than text: it goes on as onCardSubmit, the value as its text.
     */
    default void onSubmit(String text, Message.MessageType type, Object value, String actionValue) {
        // A value of 3 becomes "3", null stays null instead of becoming "null", and actionValue
        // arrives as extra.
        onCardSubmit(text, type, value == null ? null : String.valueOf(value), actionValue);
    }
}
