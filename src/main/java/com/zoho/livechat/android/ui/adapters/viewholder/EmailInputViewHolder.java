/*
 * Renders a chat card that asks the visitor for an email address and submits it once it is valid.
 * bindMessage can show a card image. Only for the last message of a chat in status 2, 5 or 6 that
 * has an input card does it show the input field, filled from the renderer's shared input map or
 * from the card's own value. While it is attached, the holder acts as its own TextWatcher: each
 * edit writes the text into that map under "value" and hides the error. The send button checks the
 * map value, not the field, and on success passes the trimmed address to the CardSubmitListener
 * and clears the map.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.ui.listener.CardSubmitListener;
import com.zoho.livechat.android.utils.ViewUtils;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.util.Hashtable;
import java.util.List;

public class EmailInputViewHolder extends BaseChatViewHolder implements TextWatcher {

    public CardSubmitListener emailListener;
    public ConstraintLayout inputTypeLayout;
    public ImageView cardImage;
    public EditText emailEditText;
    public RelativeLayout sendButton;
    public CardActionListener cardListener;
    public TextView errorView;
    public MessageRenderer messageUi;
    public LinearLayout emailParent;
    public TextView timeView;

    public EmailInputViewHolder(View itemView, ConstraintLayout parent, CardSubmitListener listener, MessageRenderer messageUi, CardActionListener cardListener) {
        super(itemView);
        super.setMessageParent(parent);
        emailListener = listener;
        this.messageUi = messageUi;
        this.cardListener = cardListener;
        inputTypeLayout = itemView.findViewById(IdRes.siq_chat_card_type_input_email);
        cardImage = itemView.findViewById(IdRes.siq_chat_card_image);
        emailEditText = itemView.findViewById(IdRes.siq_chat_card_input_email_edittext);
        // Gives the field a rounded fill of 4dp radius in the themed card button colour; the zero
        // arguments are passed as given.
        emailEditText.setBackground(ViewUtils.createRoundedDrawable(0, ThemeUtils.getAttrColor(emailEditText.getContext(), ColorRes.siq_chat_card_button_backgroundcolor), ChatConfig.dpToPx(4.0F), 0, 0));
        emailEditText.setTypeface(ChatConfig.getRegularTypeface());
        emailParent = itemView.findViewById(IdRes.siq_chat_card_input_email_parent);
        sendButton = itemView.findViewById(IdRes.siq_chat_card_input_send_button);
        errorView = itemView.findViewById(IdRes.siq_chat_card_input_errorview);
        errorView.setTypeface(ChatConfig.getRegularTypeface());
        timeView = itemView.findViewById(IdRes.siq_input_email_timetextview);
        timeView.setTypeface(ChatConfig.getRegularTypeface());
    }

    @Override
    public void bindMessage(final SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);
        applyBackgroundColor(inputTypeLayout, ColorRes.siq_chat_message_backgroundcolor_operator);
        MessageRenderer.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned());

        // Records whether the image row is hidden, so the time view can later be laid out as
        // text-only when the input row is hidden too.
        boolean isImageViewGone = true;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 12.0f);
            isImageViewGone = false;
        } else cardImage.setVisibility(View.GONE);

        // Set on every bind whatever the visibility, so it always refers to the message of the
        // latest bind.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardListener.onImageClick(message);
            }
        });

        // true only when neither the image nor the input field is shown
        boolean isTextOnly = false;
        // The input row appears only under all of these conditions, so older cards or chats in
        // other states show just the text and image.
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
            emailParent.setVisibility(View.VISIBLE);
            emailEditText.setHint(message.getMeta().getInputCard().getPlaceholder());

            // The map belongs to the renderer rather than this holder, so typed text survives the
            // row being rebound or recycled.
            Hashtable savedState = messageUi.getInputValues();
            String savedValue = null;
            if (savedState != null) {
                savedValue = (String) savedState.get("value");
            }
            // An empty saved string counts as missing, so the card's own value is used instead.
            if (savedValue != null && !(savedValue.isEmpty())) {
                // restore the input typed earlier
                emailEditText.setText(savedValue);
                emailEditText.setSelection(emailEditText.getText().toString().length());

            } else if (message.getMeta().getInputCard().getValue() != null) {
                // use the card's own value
                Hashtable value = new Hashtable();
                value.put("value", message.getMeta().getInputCard().getValue());
                // Also copies the card value into the shared map so that the send button can
                // submit it even if the visitor never edits the field.
                messageUi.setInputValues(value);
                emailEditText.setText(message.getMeta().getInputCard().getValue());
                emailEditText.setSelection(emailEditText.getText().toString().length());
            } else {
                // Clears any text left over from a recycled row that showed another message.
                emailEditText.setText(null);
            }

            String content = emailEditText.getText().toString().trim();
            boolean showError = false;
            if (content.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(content).matches()) {
                showError = true;
            }
            updateErrorState(showError, message.getMeta());
            applyRoundedBackground(sendButton, ChatConfig.dpToPx(3.0F), ColorRes.colorAccent);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the shared map instead of the field, so only text recorded by the
                    // watcher or by the card-value branch is submitted.
                    Hashtable savedState = messageUi.getInputValues();
                    String email = null;
                    if (savedState != null) {
                        email = (String) savedState.get("value");
                    }
                    if (email != null && email.trim().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
                        emailListener.onCardSubmit(email.trim(), Message.MessageType.WidgetInputEmail, email.trim(), null);
                        // Clears the saved input so a later bind does not restore the address that
                        // was already sent.
                        messageUi.setInputValues(null);
                    } else {
                        updateErrorState(true, message.getMeta());
                    }
                }
            });
        } else {
            emailParent.setVisibility(View.GONE);
            // The time view counts as text-only only when both the image and the input row are
            // hidden.
            isTextOnly = isImageViewGone;
        }
        updateTimeView(message, isTextOnly, timeView);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Replaces the whole map with a new one holding just the current text, instead of updating
        // the existing one.
        Hashtable value = new Hashtable();
        value.put("value", s.toString());
        messageUi.setInputValues(value);
    }

    public void detachTextWatcher() {
        emailEditText.removeTextChangedListener(this);
    }

    public void attachTextWatcher() {
        emailEditText.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the error until the next bind or a failed send shows it again.
        errorView.setVisibility(View.GONE);
    }

    /**
     * When enabled, shows the first error text from the input card, or the default email error if
     * that list is null or empty; with no input card the view becomes visible but keeps its
     * previous text.
     */
    public final void updateErrorState(boolean errorEnabled, Message.Meta meta) {
        if (errorEnabled) {
            errorView.setVisibility(View.VISIBLE);
            if (meta.getInputCard() != null) {
                List<String> error = meta.getInputCard().getError();
                if (error != null && error.size() > 0) {
                    errorView.setText(error.get(0));
                } else {
                    errorView.setText(StringRes.livechat_messages_prechatform_traditional_email_error);
                }
            }
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

}
