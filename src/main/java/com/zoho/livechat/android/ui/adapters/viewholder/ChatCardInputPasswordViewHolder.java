/*
 * Renders a chat card that asks for a password, with a show/hide toggle and a submit button.
 * bindMessage sets the card background, the text and an optional image. It shows the password
 * field and button only when the message is the last one in a chat whose status is 2, 5 or 6 and
 * whose meta carries an input card. While the watcher is registered, each edit is copied into the
 * renderer's input values under "value" so a rebind can restore it, but submit reads the EditText
 * directly. The chat receives a fixed mask as the visible text, and the typed password goes out as
 * the value.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.ui.listener.CardSubmitListener;
import com.zoho.livechat.android.utils.ViewUtils;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.util.Hashtable;

public class ChatCardInputPasswordViewHolder extends BaseChatViewHolder implements TextWatcher {

    /**
     * Container whose background is set to the operator message color on every bind.
     */
    public ConstraintLayout passwordContainer;
    public CardSubmitListener actionListener;
    /**
     * Keeps the typed password between binds: it is written on each edit, read on restore and set
     * to null after a submit.
     */
    public MessageRenderer chatManager;
    public CardActionListener cardActionListener;

    public ImageView displayImage;
    public LinearLayout passwordParent;
    public EditText passwordEditText;
    public LinearLayout passwordButton;
    public TextView passwordButtonText;
    public RelativeLayout visibilityLayout;
    public ImageView visibilityIcon;
    public TextView errorView;
    public TextView timeTextView;

    /**
     * Looks up and styles the child views once. The button background and the visibility icon get
     * a color filter here, and the button text gets the accent color.
     */
    public ChatCardInputPasswordViewHolder(View itemView, ConstraintLayout messageParent, CardSubmitListener actionListener, MessageRenderer chatManager, CardActionListener cardActionListener) {
        super(itemView);
        setMessageParent(messageParent);
        this.actionListener = actionListener;
        this.chatManager = chatManager;
        this.cardActionListener = cardActionListener;
        passwordContainer = itemView.findViewById(IdRes.siq_chat_card_type_input_password);
        displayImage = itemView.findViewById(IdRes.siq_chat_card_image);
        passwordParent = itemView.findViewById(IdRes.siq_chat_card_input_password_parent);
        passwordEditText = itemView.findViewById(IdRes.siq_chat_card_input_password_edittext);
        // Gives the field a rounded background built from a transparent color and the card button
        // color, with a 4dp radius.
        passwordEditText.setBackground(ViewUtils.createRoundedDrawable(Color.TRANSPARENT, ViewUtils.resolveColor(passwordEditText.getContext(), ColorRes.siq_chat_card_button_backgroundcolor), ChatConfig.dpToPx(4f), 0, 0));
        passwordEditText.setTypeface(ChatConfig.getRegularTypeface());
        passwordButton = itemView.findViewById(IdRes.siq_chat_card_button);
        passwordButton.getBackground().setColorFilter(ViewUtils.resolveColor(passwordButton.getContext(), ColorRes.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        passwordButtonText = itemView.findViewById(IdRes.siq_chat_card_button_text);
        passwordButtonText.setTextColor(ViewUtils.resolveColor(passwordButton.getContext(), ColorRes.colorAccent));
        passwordButtonText.setTypeface(ChatConfig.getMediumTypeface());
        visibilityLayout = itemView.findViewById(IdRes.siq_chat_card_input_password_visibilityLayout);
        visibilityIcon = itemView.findViewById(IdRes.siq_chat_card_input_password_visibilityIcon);
        visibilityIcon.setColorFilter(ViewUtils.resolveColor(visibilityIcon.getContext(), ColorRes.siq_chat_password_visibility_iconcolor), PorterDuff.Mode.SRC_ATOP);
        errorView = itemView.findViewById(IdRes.siq_chat_card_input_errorview);
        errorView.setTypeface(ChatConfig.getRegularTypeface());
        timeTextView = itemView.findViewById(IdRes.siq_input_password_timetextview);
        timeTextView.setTypeface(ChatConfig.getRegularTypeface());
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        applyBackgroundColor(passwordContainer,ColorRes.siq_chat_message_backgroundcolor_operator);
        MessageRenderer.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned());
        // Starts true and is cleared when either the image or the input area is shown, so the time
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
        // The input area appears only on the last message of a chat with status 2, 5 or 6 that has
        // an input card; every other message collapses it.
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
            shouldHideTimeView = false;
            passwordParent.setVisibility(View.VISIBLE);
            passwordEditText.setHint(message.getMeta().getInputCard().getPlaceholder());
            // The button is shown and hidden together with the field.
            passwordButton.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            // Restore input typed before the view was rebound
            Hashtable tempValues = chatManager.getInputValues();
            String lastInputStr = null;
            if (tempValues != null) {
                lastInputStr = (String) tempValues.get("value");
            }
            // Unlike the name card, there is no preset fallback: a missing or empty stored value
            // leaves the field empty, and if the watcher is registered, setText(null) then stores
            // "".
            if (lastInputStr != null && lastInputStr.length() > 0) {
                passwordEditText.setText(lastInputStr);
                passwordEditText.setSelection(passwordEditText.getText().toString().length());
            } else {
                passwordEditText.setText(null);
            }
            // Bind never resets the transformation method or the icon, so a password revealed
            // before a rebind stays revealed. A null transformation means the text is shown in the
            // clear, so a click masks it; otherwise the click reveals it.
            visibilityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (passwordEditText.getTransformationMethod() == null) {
                        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        // Each toggle also moves the cursor to the end of the text and swaps the
                        // icon between salesiq_visibility and salesiq_visibility_off.
                        passwordEditText.setSelection(passwordEditText.getText().length());
                        visibilityIcon.setImageDrawable(visibilityIcon.getContext().getResources().getDrawable(DrawableIds.salesiq_visibility));
                        visibilityIcon.setColorFilter(ViewUtils.resolveColor(visibilityIcon.getContext(), ColorRes.siq_chat_password_visibility_iconcolor), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        passwordEditText.setTransformationMethod(null);
                        passwordEditText.setSelection(passwordEditText.getText().length());
                        visibilityIcon.setImageDrawable(visibilityIcon.getContext().getResources().getDrawable(DrawableIds.salesiq_visibility_off));
                        visibilityIcon.setColorFilter(ViewUtils.resolveColor(visibilityIcon.getContext(), ColorRes.siq_chat_password_visibility_iconcolor), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            });
            passwordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an empty field is rejected. The text is neither trimmed nor read from
                    // the stored values, so "  " is submitted as it is.
                    if (passwordEditText == null || passwordEditText.getText() == null || passwordEditText.getText().length() <= 0) {
                        errorView.setVisibility(View.VISIBLE);
                        // A fixed error string is used, and error messages carried by the card are
                        // ignored here.
                        errorView.setText(StringRes.livechat_widgets_input_password_error);
                    } else {
                        // The chat shows a mask while the typed password is sent as the value
                        actionListener.onCardSubmit("********", Message.MessageType.WidgetInputPassword, passwordEditText.getText().toString(), null);
                        // Clearing the stored value keeps the password from being restored into a
                        // later card.
                        chatManager.setInputValues(null);
                    }
                }
            });
        } else {
            passwordParent.setVisibility(View.GONE);
            passwordButton.setVisibility(View.GONE);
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
        // Each change replaces the whole table with one holding the full current text, so the
        // renderer holds the latest password in plain form until it is cleared.
        Hashtable hashtable = new Hashtable();
        hashtable.put("value", s.toString());
        chatManager.setInputValues(hashtable);
    }

    /**
     * Typed text reaches the renderer only between a registerTextWatcher call and this call.
     */
    public void unregisterTextWatcher() {
        passwordEditText.removeTextChangedListener(this);
    }

    public void registerTextWatcher() {
        passwordEditText.addTextChangedListener(this);
    }
}
