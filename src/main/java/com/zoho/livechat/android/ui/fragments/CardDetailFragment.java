/*
 * Builds its view from a message meta that arrives as JSON in the "data" argument. The display
 * card's image fills the image view and the input card's label fills the button. A tap submits the
 * button's text through the listener given to setOnSubmitListener, then pops the back stack.
 */
package com.zoho.livechat.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.modules.common.JsonSerializer;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.ui.listener.CardSubmitListener;

/**
 * A card's detail, over the chat: its image in full and its select button, which answers the card
 * with the button's label and closes the detail.
 */
public class CardDetailFragment extends Fragment {

    /**
     * May stay unset; a tap then only closes the detail.
     */
    private CardSubmitListener listener;

    public void setOnSubmitListener(CardSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.siq_fragment_card_detail, container, false);
        // requireArguments throws IllegalStateException when the fragment has no arguments.
        Message.Meta meta = JsonSerializer.getGson().fromJson(requireArguments().getString("data"), Message.Meta.class);
        ImageView image = view.findViewById(IdRes.siq_chat_card_image);
        if (meta.getDisplayCard() != null && meta.getDisplayCard().getImage() != null) {
            ImageLoader.loadImage(image, meta.getDisplayCard().getImage());
        }
        TextView select = view.findViewById(IdRes.siq_chat_card_button_text);
        // Without a label the button keeps its layout text, and that text becomes the answer.
        if (meta.getInputCard() != null && meta.getInputCard().getLabel() != null) {
            select.setText(meta.getInputCard().getLabel());
        }
        view.findViewById(IdRes.siq_chat_card_button).setOnClickListener(v -> {
            String answer = select.getText().toString();
            if (listener != null) {
                // The same text goes both as what the chat shows and as the value; no extra is
                // sent.
                listener.onSubmit(answer, meta.getDisplayCard() == null ? null : meta.getDisplayCard().getType(), answer, null);
            }
            // Popped after submitting, whether or not a listener was set.
            getParentFragmentManager().popBackStack();
        });
        return view;
    }
}
