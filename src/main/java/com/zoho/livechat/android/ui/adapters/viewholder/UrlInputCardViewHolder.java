/*
 * Renders a chat card that collects a URL. It shows the message text and an optional card image,
 * and adds a URL field and send button only on the last message of a chat in status 2, 6 or 5 that
 * has an input card. The draft lives in the MessageRenderer's input-values table under "value".
 * Bind prefers a non-empty saved draft, otherwise seeds the draft from the card's value. Submit
 * matches the draft against Patterns.WEB_URL, sends it and clears the draft, or else shows the
 * error.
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

import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.ui.listener.CardSubmitListener;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ViewUtils;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.util.Hashtable;
import java.util.List;

public class UrlInputCardViewHolder extends BaseChatViewHolder implements TextWatcher {
    public ImageView cardImage;
    public TextView errorView;
    public CardSubmitListener listener;
    public EditText urlEditText;
    public LinearLayout urlParent;
    public TextView timeText;
    public RelativeLayout sendButton;
    /**
     * Owner of the draft table: bind reads or seeds it, onTextChanged replaces it, and a
     * successful submit sets it to null.
     */
    public MessageRenderer urlHelper;
    public CardActionListener actionListener;


    /**
     * Looks up each child view once, sets the regular typeface, and gives the URL field a 4dp
     * rounded background in the card button colour.
     */
    public UrlInputCardViewHolder(View cardView, ConstraintLayout parentLayout, CardSubmitListener listener, MessageRenderer urlHelper, CardActionListener actionListener) {
        super(cardView);
        super.setMessageParent(parentLayout);
        this.listener = listener;
        this.urlHelper = urlHelper;
        this.actionListener = actionListener;

        cardImage = cardView.findViewById(IdRes.siq_chat_card_image);
        urlEditText = cardView.findViewById(IdRes.siq_chat_card_input_url_edittext);
        urlEditText.setBackground(ViewUtils.createRoundedDrawable(
                0,
                ThemeUtils.getAttrColor(urlEditText.getContext(), ColorRes.siq_chat_card_button_backgroundcolor),
                ChatConfig.dpToPx(4f), 0, 0));

        urlEditText.setTypeface(ChatConfig.getRegularTypeface());

        urlParent = cardView.findViewById(IdRes.siq_chat_card_input_url_parent);
        sendButton = cardView.findViewById(IdRes.siq_chat_card_input_send_button);
        errorView = cardView.findViewById(IdRes.siq_chat_card_input_errorview);

        errorView.setTypeface(ChatConfig.getRegularTypeface());

        timeText = cardView.findViewById(IdRes.siq_input_url_timetextview);

        timeText.setTypeface(ChatConfig.getRegularTypeface());
    }


    @Override
    public void bindMessage(final SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);
        MessageRenderer.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned());

        // hide is true only when the input row is hidden and there is no card image;
        // updateTimeView uses it to hide the time.
        boolean hide = false;
        boolean noImage = true;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 10f);
            noImage = false;
        } else {
            cardImage.setVisibility(View.GONE);
        }

        // Set even when the image is gone, so it only fires while the image is visible.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onImageClick(message);
            }
        });

        // Input is only offered on the last message while the chat is in status 2, 6 or 5
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {

            urlParent.setVisibility(View.VISIBLE);
            urlEditText.setHint(message.getMeta().getInputCard().getPlaceholder());
            // A non-empty saved draft takes precedence over the card's value, so typed text
            // survives rebinding.
            Hashtable savedState = urlHelper.getInputValues();
            String savedValue = null;
            if (savedState != null) {
                savedValue = (String) savedState.get("value");
            }

            if (savedValue != null && savedValue.length() > 0) {
                urlEditText.setText(savedValue);
                urlEditText.setSelection(urlEditText.getText().toString().length());
            } else if (message.getMeta().getInputCard().getValue() != null) {
                Hashtable valueTable = new Hashtable();
                valueTable.put("value", message.getMeta().getInputCard().getValue());
                urlHelper.setInputValues(valueTable);
                urlEditText.setText(message.getMeta().getInputCard().getValue());
                urlEditText.setSelection(urlEditText.getText().toString().length());
            } else {
                // If the watcher is attached, this and the other setText calls also rewrite the
                // draft through onTextChanged.
                urlEditText.setText(null);
            }

            // Posting defers focus and the keyboard until the view's queued work runs, after this
            // bind has returned.
            urlEditText.post(new Runnable() {
                @Override
                public void run() {
                    urlEditText.requestFocus();
                    LiveChatUtil.showKeyboard(urlEditText);
                }
            });

            String url = urlEditText.getText().toString().trim();

            // An empty field shows no error on bind; only non-empty text that fails the web-URL
            // pattern does.
            showError(url.length() > 0 && !Patterns.WEB_URL.matcher(url).matches(), message.getMeta());

            // Only the send button gets a rounded background here, in the accent colour with a 3dp
            // radius.
            applyRoundedBackground(sendButton, ChatConfig.dpToPx(3f), ColorRes.colorAccent);

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Submit validates the stored draft, not the field's current text.
                    Hashtable valueTable = urlHelper.getInputValues();
                    String value = null;
                    if (valueTable != null) {
                        value = (String) valueTable.get("value");
                    }

                    // The pattern is applied to the trimmed draft, as on bind, and the text that is
                    // sent is trimmed too.
                    if (value != null && value.trim().length() > 0 && Patterns.WEB_URL.matcher(value.trim()).matches()) {
                        listener.onCardSubmit(value.trim(), Message.MessageType.WidgetInputUrl, value.trim(), null);
                        urlHelper.setInputValues(null);
                    } else {
                        showError(true, message.getMeta());
                    }
                }
            });

        } else {
            urlParent.setVisibility(View.GONE);
            hide = noImage;
        }

        updateTimeView(message, hide, timeText);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Each edit builds a fresh table holding only "value", replacing whatever the draft held
        // before.
        Hashtable valueTable = new Hashtable();
        valueTable.put("value", charSequence.toString());
        urlHelper.setInputValues(valueTable);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any edit clears a shown validation error until the next failed check.
        errorView.setVisibility(View.GONE);
    }

    /**
     * While detached, programmatic setText calls do not reach onTextChanged and leave the draft
     * unchanged.
     */
    public void removeTextWatcher() {
        urlEditText.removeTextChangedListener(this);
    }

    public void addTextWatcher() {
        urlEditText.addTextChangedListener(this);
    }

    /**
     * Uses the first server-provided error message if there is one, otherwise the default URL
     * error; with no input card, the view is shown but its text is left as it was.
     */
    private void showError(boolean visible, Message.Meta meta) {
        if (visible) {
            errorView.setVisibility(View.VISIBLE);
            if (meta.getInputCard() != null) {
                List<String> error = meta.getInputCard().getError();
                if (error != null && error.size() > 0) {
                    errorView.setText(error.get(0) + "");
                } else {
                    errorView.setText(StringRes.livechat_widgets_input_url_error);
                }
            }
        } else {
            errorView.setVisibility(View.GONE);
        }
    }
}
