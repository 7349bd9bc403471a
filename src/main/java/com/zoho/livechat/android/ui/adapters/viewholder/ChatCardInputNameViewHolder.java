/*
 * Renders a chat card that asks the user to type a name, then collects and submits it. bindMessage
 * fills in the message text and an optional image. It shows the input row with its send button
 * only when the message is the last one in a chat whose status is 2, 5 or 6 and whose meta carries
 * an input card. The send button never reads the EditText: the TextWatcher callbacks copy each
 * change into the renderer's input values under the key "value", and the button reads it back from
 * there. The watcher is attached only through registerTextWatcher, so the caller decides when
 * typing is tracked.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.ui.listener.CardSubmitListener;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ViewUtils;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.util.Hashtable;
import java.util.List;

public class ChatCardInputNameViewHolder extends BaseChatViewHolder implements TextWatcher {

    /**
     * Receives the submitted name, and only from the send button when the stored value is not
     * blank.
     */
    public CardSubmitListener actionListener;
    /**
     * Holds the in-progress input between binds. It is read on restore and on submit, replaced on
     * every text change and set to null after a submit.
     */
    public MessageRenderer chatManager;
    public CardActionListener cardActionListener;

    public ImageView displayImage;
    public LinearLayout nameParent;
    public EditText nameEditText;
    public RelativeLayout sendButton;
    public ImageView sendButtonIcon;
    public TextView errorView;
    public TextView timeTextView;

    /**
     * Looks up and styles the child views once; the listeners that depend on a message are
     * attached later, in bindMessage.
     */
    public ChatCardInputNameViewHolder(View itemView, ConstraintLayout messageParent, CardSubmitListener actionListener, MessageRenderer chatManager, CardActionListener cardActionListener) {
        super(itemView);
        setMessageParent(messageParent);
        this.actionListener = actionListener;
        this.chatManager = chatManager;
        this.cardActionListener = cardActionListener;
        displayImage = itemView.findViewById(IdRes.siq_chat_card_image);
        nameEditText = itemView.findViewById(IdRes.siq_chat_card_input_name_edittext);
        // Gives the field a rounded background built from a transparent color and the card button
        // color, with a 4dp radius.
        nameEditText.setBackground(ViewUtils.createRoundedDrawable(Color.TRANSPARENT, ViewUtils.resolveColor(nameEditText.getContext(), ColorRes.siq_chat_card_button_backgroundcolor), ChatConfig.dpToPx(4f), 0, 0));
        nameEditText.setTypeface(ChatConfig.getRegularTypeface());
        nameParent = itemView.findViewById(IdRes.siq_chat_card_input_name_parent);
        sendButton = itemView.findViewById(IdRes.siq_chat_card_input_send_button);
        sendButtonIcon = itemView.findViewById(IdRes.siq_chat_card_input_send_button_icon);
        sendButtonIcon.setColorFilter(ViewUtils.resolveColor(sendButtonIcon.getContext(), ColorRes.siq_chat_message_inputcard_sendbutton_iconcolor));
        errorView = itemView.findViewById(IdRes.siq_chat_card_input_errorview);
        errorView.setTypeface(ChatConfig.getRegularTypeface());
        timeTextView = itemView.findViewById(IdRes.siq_input_name_timetextview);
        timeTextView.setTypeface(ChatConfig.getRegularTypeface());
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        MessageRenderer.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned());
        // Starts true and is cleared when either the image or the input row is shown, so the time
        // view is hidden only for a card that shows neither.
        boolean shouldHideTimeView = true;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            shouldHideTimeView = false;
            displayImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(displayImage, message.getMeta().getDisplayCard().getImage(), 10f);
        } else {
            displayImage.setVisibility(View.GONE);
        }
        // This listener is attached even when the image is gone, and it captures the message from
        // the latest bind.
        displayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardActionListener.onImageClick(message);
            }
        });
        // The input row appears only on the last message of a chat with status 2, 5 or 6 that has
        // an input card; every other message collapses it, so only the newest card offers input.
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
            shouldHideTimeView = false;
            nameParent.setVisibility(View.VISIBLE);
            nameEditText.setHint(message.getMeta().getInputCard().getPlaceholder());
            errorView.setVisibility(View.GONE);
            // Restore input typed before the view was rebound
            Hashtable tempValues = chatManager.getInputValues();
            String lastInputStr = null;
            if (tempValues != null) {
                lastInputStr = (String) tempValues.get("value");
            }
            // Restore order: a non-empty stored value comes first, then the card's preset value,
            // then an empty field. For example, a stored "" with a preset "abc" takes the second
            // branch.
            if (lastInputStr != null && lastInputStr.length() > 0) {
                nameEditText.setText(lastInputStr);
                nameEditText.setSelection(nameEditText.getText().toString().length());
            } else if (message.getMeta().getInputCard().getValue() != null) {
                // Seeding the preset into the input values lets the send button submit it even if
                // the user never types.
                Hashtable hashtable = new Hashtable();
                hashtable.put("value", message.getMeta().getInputCard().getValue());
                chatManager.setInputValues(hashtable);
                nameEditText.setText(message.getMeta().getInputCard().getValue());
                nameEditText.setSelection(nameEditText.getText().toString().length());
            } else {
                // If the watcher is already registered, each setText in these branches also goes
                // through onTextChanged and stores the field's new text, which is an empty string
                // in this branch.
                nameEditText.setText(null);
            }
            // Focus and the keyboard are deferred with post, so they run from the view's message
            // queue after this bind returns.
            nameEditText.post(new Runnable() {
                public void run() {
                    nameEditText.requestFocus();
                    LiveChatUtil.showKeyboard(nameEditText);
                }
            });
            applyRoundedBackground(sendButton, ChatConfig.dpToPx(3f), ColorRes.colorAccent);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The value comes from the renderer's input values, not the EditText, so it is
                    // whatever the watcher or the preset branch last stored.
                    Hashtable hashtable = chatManager.getInputValues();
                    String value = null;
                    if (hashtable != null) {
                        value = (String) hashtable.get("value");
                    }
                    // Whitespace-only input counts as empty, and accepted input is trimmed: "  ab
                    // " is submitted as "ab" for both the shown text and the value.
                    if (value != null && value.trim().length() > 0) {
                        actionListener.onCardSubmit(value.trim(), Message.MessageType.WidgetInputName, value.trim(), null);
                        // Clearing the stored value after a submit keeps it from being restored
                        // into the next input card.
                        chatManager.setInputValues(null);
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                        // Shows the first error message from the card if there is one, otherwise a
                        // default name error string.
                        List<String> errorList = message.getMeta().getInputCard().getError();
                        if (errorList != null && errorList.size() > 0) {
                            errorView.setText(String.valueOf(errorList.get(0)));
                        } else {
                            errorView.setText(StringRes.livechat_messages_prechatform_traditional_name_error);
                        }
                    }
                }
            });

        } else {
            nameParent.setVisibility(View.GONE);
        }
        updateTimeView(message, shouldHideTimeView, timeTextView);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the error that a failed submit showed.
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change replaces the whole table with a new one that holds the full current text, so
        // the renderer only ever holds the latest value.
        Hashtable hashtable = new Hashtable();
        hashtable.put("value", s.toString());
        chatManager.setInputValues(hashtable);
    }

    /**
     * Typed text reaches the renderer only between a registerTextWatcher call and this call.
     */
    public void unregisterTextWatcher() {
        nameEditText.removeTextChangedListener(this);
    }

    public void registerTextWatcher() {
        nameEditText.addTextChangedListener(this);
    }
}
