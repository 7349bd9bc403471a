/*
 * Shows a chat message that carries a card: the message text, an optional rounded image and an
 * action button. bindMessage fills the views from the message and the chat, and keeps the message
 * for onClick. A button tap opens CardDetailFragment with the message meta as JSON. Submissions
 * from that fragment come back through dispatchAction to the CardSubmitListener, while image taps
 * go to the CardActionListener.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.ui.listener.CardSubmitListener;
import com.zoho.livechat.android.ui.fragments.CardDetailFragment;
import com.zoho.livechat.android.utils.ViewUtils;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.livechat.android.modules.common.JsonSerializer;

/**
 * The message field holds the last bound message, and onClick reads it; the button only gets its
 * click handler inside bindMessage, so a tap always sees a bound message.
 */
public class ChatCardViewHolder extends BaseChatViewHolder implements View.OnClickListener {
    public LinearLayout cardButton;
    public ImageView cardImage, cardButtonIcon;
    public Message message;
    public TextView cardButtonText;
    public CardSubmitListener listener;
    public CardActionListener cardListener;
    public ChatCardViewHolder(View itemView, ConstraintLayout layout, CardSubmitListener listener, CardActionListener cardListener) {
        super(itemView);
        super.setMessageParent(layout);
        super.setCardSubmitListener(listener);
        this.listener = listener;
        this.cardListener = cardListener;
        cardImage = itemView.findViewById(R.id.siq_chat_card_image);
        cardButton = itemView.findViewById(R.id.siq_chat_card_button);
        // SRC_ATOP keeps the background drawable's shape and alpha but paints it in the card
        // button color.
        cardButton.getBackground().setColorFilter(ViewUtils.resolveColor(cardButton.getContext(), R.color.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        cardButtonText = itemView.findViewById(R.id.siq_chat_card_button_text);
        cardButtonText.setTypeface(ChatConfig.getTypeface());
        cardButtonIcon = itemView.findViewById(R.id.siq_chat_card_button_icon);
        cardButtonIcon.setColorFilter(ViewUtils.getThemeColor(itemView.getContext()));
    }

    private void onCardImageClicked(Message message, View view) {
        cardListener.onImageClick(message);

    }

    @Override
    public void bindMessage(SalesIQChat liveChat, Message message) {
        super.bindMessage(liveChat, message);
        this.message = message;
        MessageRenderer.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned());
        // Any null in the meta, display card or image chain hides the image; both branches set
        // visibility because a reused holder may still show the previous message's state.
        if (message.getMeta() == null || message.getMeta().getDisplayCard() == null || message.getMeta().getDisplayCard().getImage() == null) {
            cardImage.setVisibility(View.GONE);
        } else {
            cardImage.setVisibility(View.VISIBLE);
            // The image is drawn with corners rounded by a radius of 10.
            ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 10f);
        }
        // The lambda captures this bind's message, so a tap reports the message now shown, even
        // though the listener is attached while the image is hidden.
        cardImage.setOnClickListener((view) -> onCardImageClicked(message, view));
        // The button shows only for the last message of a non-null chat whose status is 2, 5 or 6;
        // for example, last message with status 5 shows it, and an earlier message with status 5
        // hides it.
        if (!(message.isLastMessage() && liveChat != null && (liveChat.getStatus() == 2 || liveChat.getStatus() == 6 || liveChat.getStatus() == 5))) {
            cardButton.setVisibility(View.GONE);
        } else {
            cardButton.setVisibility(View.VISIBLE);
            String labelText = message.getMeta() != null && message.getMeta().getInputCard() != null ? message.getMeta().getInputCard().getLabel() : null;
            // A null label, or no input card, falls back to the default select text.
            if (labelText == null) {
                cardButtonText.setText(R.string.livechat_widgets_location_select);
            } else {
                cardButtonText.setText(labelText);
            }

            // In this branch the status is already 2, 5 or 6, so the holder becomes the button's
            // click handler.
            if (liveChat.getStatus() != 4 && liveChat.getStatus() != 3) {
                cardButton.setOnClickListener(this);
            } else {
                cardButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Submissions with a null listener or null action name are dropped without any error.
     */
    public final void dispatchAction(String actionName, Message.MessageType messageTypeformComponent, Object value, String actionValue) {
        if (listener != null && actionName != null) {
            listener.onSubmit(actionName, messageTypeformComponent, value, actionValue);
        }
    }


    // Opens the card detail screen and forwards its submissions to the listener.
    @Override
    public void onClick(View view) {
        // The meta is what the detail screen receives, so a message without meta opens nothing.
        if(view.getId() == cardButton.getId() && message.getMeta()!=null){
            // The cast needs the button's context to be an AppCompatActivity; any other context
            // throws ClassCastException.
            FragmentManager supportFragmentManager = ((androidx.appcompat.app.AppCompatActivity) cardButton.getContext()).getSupportFragmentManager();
            CardDetailFragment cardDetailFragment = new CardDetailFragment();
            Bundle args = new Bundle();
            args.putString("data", JsonSerializer.getGson().toJson(message.getMeta()));
            cardDetailFragment.setArguments(args);
            // Adding over android.R.id.content overlays the whole activity, and the back stack
            // entry lets Back remove the screen.
            supportFragmentManager.beginTransaction().add(android.R.id.content, cardDetailFragment, CardDetailFragment.class.getName()).addToBackStack(CardDetailFragment.class.getName()).commit();
            // commit only schedules the transaction, so setting the listener right after it still
            // takes effect before the fragment runs.
            cardDetailFragment.setOnSubmitListener((actionName, messageTypeformComponent, value, actionValue) -> dispatchAction(actionName, messageTypeformComponent, value, actionValue));
        }

    }
}
