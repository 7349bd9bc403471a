package com.zoho.livechat.android.ui.listener;

/**
 * Takes the answer picked in a card's own screen (a time slot) into the chat, as a card's answer.
 */
public interface MessageActionListener extends CardSubmitListener {
}
