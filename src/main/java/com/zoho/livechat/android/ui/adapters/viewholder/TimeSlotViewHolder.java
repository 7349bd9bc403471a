/*
 * Renders a time-slot booking card: message text, an optional rounded card image and a button that
 * opens TimeSlotFragment. The button shows only on the last message while the chat status is 2, 5
 * or 6. bindMessage keeps the bound message in a field. A tap on the button posts a task that runs
 * 200 ms later: it serializes that message's meta with Gson, passes it to the fragment under the
 * "data" key and adds the fragment over the activity content. The slot chosen in the fragment
 * comes back through a MessageActionListener and is relayed to the CardSubmitListener given at
 * construction.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.JsonSerializer;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.livechat.android.ui.fragments.TimeSlotFragment;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.ui.listener.CardSubmitListener;
import com.zoho.livechat.android.ui.listener.MessageActionListener;
import com.zoho.livechat.android.utils.ThemeUtils;
import com.zoho.salesiqembed.ktx.ViewExtensions;

public class TimeSlotViewHolder extends BaseChatViewHolder implements View.OnClickListener {

    /**
     * Receives taps on the card image with the bound message.
     */
    public CardActionListener slotListener;
    public CardSubmitListener listener;
    public View slotButton;
    public TextView buttonText;
    public ImageView cardImage;
    /**
     * Set on every bind; the delayed task in onClick reads it when the task runs, not at the
     * moment of the tap.
     */
    public Message message;

    public TimeSlotViewHolder(View itemView, ConstraintLayout layout, CardSubmitListener listener, CardActionListener slotListener) {
        super(itemView);
        super.setMessageParent(layout);
        super.setCardSubmitListener(listener);
        this.listener = listener;
        this.slotListener = slotListener;

        cardImage = itemView.findViewById(IdRes.siq_chat_card_image);
        ViewExtensions.setRoundedCorners(cardImage, null, BaseChatViewHolder.getCardImageRadius());
        slotButton = itemView.findViewById(IdRes.siq_timeslot_button_view);
        // SRC_ATOP paints the theme colour only over the background's opaque pixels, so the
        // drawable keeps its shape and changes colour.
        slotButton.getBackground().setColorFilter(ThemeUtils.getColor(slotButton.getContext(), ColorRes.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        buttonText = itemView.findViewById(IdRes.siq_chat_card_button_text);
        buttonText.setTypeface(ChatConfig.getMediumTypeface());
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        this.message = message;
        MessageRenderer.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned());
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 10.0F);
        } else {
            cardImage.setVisibility(View.GONE);
        }
        // Attached even when the image is hidden; a GONE view receives no taps.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slotListener.onImageClick(message);
            }
        });
        if (message.isLastMessage()) {
            if(chat != null && (chat.getStatus() == 2
                    || chat.getStatus() == 6
                    || chat.getStatus() == 5)) {
                slotButton.setVisibility(View.VISIBLE);
                // Meta and input card are read without null checks, so a last message in these
                // statuses must carry them; a null label falls back to the default button text
                // resource.
                String label = message.getMeta().getInputCard().getLabel();
                if (label == null) {
                    buttonText.setText(StringRes.livechat_widgets_timeslot_button);
                } else {
                    buttonText.setText(label);
                }
                // This holder is the listener; onClick tells the slot button apart by its id.
                slotButton.setOnClickListener(this);
            } else {
                slotButton.setVisibility(View.GONE);
            }
        } else {
            slotButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The id check ignores any other view this listener might be attached to.
        if(v.getId() == slotButton.getId()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Requires the view's context to be an AppCompatActivity; any other context
                    // makes this cast throw ClassCastException.
                    FragmentManager fragmentManager = ((AppCompatActivity) slotButton.getContext()).getSupportFragmentManager();
                    TimeSlotFragment timeSlotFragment = new TimeSlotFragment();
                    timeSlotFragment.setListener(new MessageActionListener() {
                        @Override
                        public void onCardSubmit(String text, Message.MessageType type, String value, String extra) {
                            // The fragment's result is dropped when no submit listener was given;
                            // otherwise text, type, value and extra pass through unchanged.
                            if(listener != null) {
                                listener.onCardSubmit(text, type, value, extra);
                            }
                        }
                    });
                    Bundle args = new Bundle();
                    // The whole meta is sent as JSON text, not only the input card, for
                    // TimeSlotFragment to read from its arguments.
                    args.putString("data", JsonSerializer.getGson().toJson(message.getMeta()));
                    timeSlotFragment.setArguments(args);
                    // Added into android.R.id.content so it covers the activity's content, and put
                    // on the back stack so Back removes it.
                    fragmentManager.beginTransaction().add(android.R.id.content, timeSlotFragment).addToBackStack(null).commit();
                }
            }, 200);
        }
    }
}
