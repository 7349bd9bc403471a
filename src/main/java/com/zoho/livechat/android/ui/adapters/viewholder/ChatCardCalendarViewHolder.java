/*
 * Renders a chat card message with an optional rounded image and an action button, and opens a
 * card detail screen when the button is tapped. The constructor finds and tints the views once per
 * holder. bindMessage runs on every bind: it sets the text, the image, the button label,
 * visibility and click listeners from the message meta and chat status, then updates the time
 * view. onClick posts a delayed task that adds a CardDetailFragment over the activity content. It
 * passes the message read through getMessage() to that fragment and forwards the fragment's
 * submissions to the submit listener.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.ui.listener.CardSubmitListener;
import com.zoho.livechat.android.utils.ThemeUtils;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.livechat.android.modules.common.JsonSerializer;
import com.zoho.livechat.android.ui.fragments.CardDetailFragment;

/**
 * Chat card with an optional image and a button; the button appears only on the last message of a
 * chat whose status is 2, 5 or 6.
 */
public class ChatCardCalendarViewHolder extends BaseChatViewHolder implements View.OnClickListener {
    /**
     * Receives submissions from the detail fragment; it may be null and is checked before each
     * call. The same listener is also handed to the base holder.
     */
    public CardSubmitListener actionListener;
    /**
     * Receives image taps; it is called without a null check.
     */
    public CardActionListener messageListener;
    public ImageView cardImage;
    public LinearLayout cardButton;
    public TextView timeText;
    public TextView buttonText;
    public ImageView buttonIcon;

    public ChatCardCalendarViewHolder(View itemView, ConstraintLayout messageView, CardSubmitListener actionListener, CardActionListener listener) {
        super(itemView);
        setMessageParent(messageView);
        setCardSubmitListener(actionListener);
        this.actionListener = actionListener;
        this.messageListener = listener;
        cardImage = itemView.findViewById(IdRes.siq_chat_card_image);
        cardButton = itemView.findViewById(IdRes.siq_chat_card_button);
        timeText = itemView.findViewById(IdRes.siq_calendar_timetextview);
        // SRC_ATOP paints the theme color over the background drawable's own pixels, so the
        // drawable's shape and transparency are kept.
        cardButton.getBackground().setColorFilter(ThemeUtils.getColor(cardButton.getContext(), ColorRes.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        buttonText = itemView.findViewById(IdRes.siq_chat_card_button_text);
        buttonText.setTypeface(ChatConfig.getMediumTypeface());
        buttonIcon = itemView.findViewById(IdRes.siq_chat_card_button_icon);
        // Tints the icon with the theme's icon color, set once here rather than on each bind.
        buttonIcon.setColorFilter(ThemeUtils.getColor(itemView.getContext(), ColorRes.siq_chat_card_button_iconcolor));
    }

    /**
     * Image taps go to the card action listener with the bound message; the view argument is not
     * used.
     */
    private void onCardImageClicked(Message message, View view) {
        messageListener.onImageClick(message);
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        // The base binding runs first; the time view update at the end reads the message back
        // through getMessage().
        super.bindMessage(chat, message);
        boolean noImage = false;
        // The last argument is true for operators' and bots' messages, which line up on the left.
        MessageRenderer.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned());
        // Every link must be non-null: meta, display card and image. If any one is missing, the
        // image is hidden and noImage becomes true. Shown images are drawn with rounded corners of
        // radius 10.
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 10F);
        } else {
            noImage = true;
            cardImage.setVisibility(View.GONE);
        }
        // The listener is set again on every bind so it holds this bind's message, even when the
        // image is hidden.
        cardImage.setOnClickListener(view -> onCardImageClicked(message, view));
        // True only when neither the image nor the button is shown
        boolean noCardContent = false;
        // The button is shown only when all three conditions hold; otherwise it is hidden and the
        // time view is told whether the card has no content at all.
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)) {
            // The label comes from the input card, not the display card used for the image.
            String labelText = message.getMeta() != null && message.getMeta().getInputCard() != null ? message.getMeta().getInputCard().getLabel() : null;
            // A null label, or no input card, falls back to the default schedule text.
            if (labelText == null) {
                buttonText.setText(StringRes.livechat_widgets_calendar_schedule);
            } else {
                buttonText.setText(labelText);
            }
            cardButton.setVisibility(View.VISIBLE);
            cardButton.setOnClickListener(this);
        } else {
            // Example: with no image and no button, noCardContent is true. With an image but no
            // button, it is false. When the button is shown, it stays false whatever the image
            // state.
            noCardContent = noImage;
            cardButton.setVisibility(View.GONE);
        }

        // The time view is laid out differently when the card shows neither image nor button.
        updateTimeView(getMessage(), noCardContent, timeText);
    }

    @Override
    public void onClick(View v) {
        // Only taps on the button are handled; this holder registers itself only on cardButton.
        if (v.getId() == cardButton.getId()) {
            // A Handler built without a Looper uses the calling thread's looper; click events
            // arrive on the main thread, so the fragment work runs there.
            Handler handler = new Handler();
            // The detail screen opens 200 ms after the tap. The message is read when the delay
            // ends, so a rebind in that window opens the newer message's card.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The button's context must be an AppCompatActivity; any other context makes
                    // this cast throw.
                    FragmentManager fm = ((AppCompatActivity) cardButton.getContext()).getSupportFragmentManager();
                    CardDetailFragment fragment = new CardDetailFragment();
                    // A submit is forwarded only if a submit listener was supplied.
                    fragment.setOnSubmitListener((text, type, responseText, displayResponse) -> {
                        if (actionListener != null) {
                            actionListener.onCardSubmit(text, type, responseText, displayResponse);
                        }
                    });
                    Bundle args = new Bundle();
                    // The bound message's meta goes to the detail fragment as JSON under the
                    // "data" key.
                    args.putString("data", JsonSerializer.getGson().toJson(getMessage().getMeta()));
                    fragment.setArguments(args);
                    // The fragment is added over android.R.id.content, covering the activity's
                    // content. It goes on the back stack, so Back removes it.
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // has saved its state, but the fragment may then be lost when that state is
                    // restored.
                    fm.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commitAllowingStateLoss();
                }
            }, 200);
        }
    }
}
