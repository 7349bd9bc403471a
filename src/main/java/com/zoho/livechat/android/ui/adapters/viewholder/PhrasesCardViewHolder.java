/*
 * Renders a bot card that shows message text, an optional rounded image and a wrapping row of
 * tappable phrase chips. bindMessage sets the width of the card containers from whether an image
 * is present. It builds one chip per non-empty phrase, but only when the message has a display
 * card and the chat status is 2, 5 or 6. Tapping a chip sends its text through the
 * CardSubmitListener as a WidgetInputDropdown submission.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.ui.listener.CardSubmitListener;
import com.zoho.livechat.android.utils.ViewUtils;
import com.zoho.livechat.android.utils.ThemeUtils;
import com.zoho.salesiqembed.ktx.ContextExtensions;
import com.zoho.salesiqembed.ktx.DimensionUtils;
import com.zoho.salesiqembed.ktx.ViewExtensions;

import java.util.List;

public class PhrasesCardViewHolder extends BaseChatViewHolder implements View.OnClickListener {

    public ConstraintLayout typePhrasesLayout;
    public CardSubmitListener listener;
    public CardActionListener cardListener;
    public ImageView cardImage;
    public ConstraintLayout phrasesContentLayout;
    public FlexboxLayout phrasesFlowLayout;

    /**
     * Finds the views once per holder. The rounded 12dp operator-colored background is applied
     * here rather than in bindMessage, so rebinding a recycled holder does not rebuild it.
     */
    public PhrasesCardViewHolder(View itemView, ConstraintLayout parentLayout, CardSubmitListener listener, CardActionListener cardActionListener) {
        super(itemView);
        setMessageParent(parentLayout);
        setCardSubmitListener(listener);
        this.listener = listener;
        this.cardListener = cardActionListener;
        cardImage = itemView.findViewById(R.id.siq_chat_card_image);
        typePhrasesLayout = itemView.findViewById(R.id.siq_chat_card_type_phrases);
        phrasesContentLayout = itemView.findViewById(R.id.siq_phrases_card_content_layout);
        ViewExtensions.setRoundedBackground(phrasesContentLayout, DimensionUtils.dpToPx(12),ContextExtensions.resolveColor(getContext(), R.color.siq_chat_message_backgroundcolor_operator));
        phrasesFlowLayout = itemView.findViewById(R.id.siq_phrases_flowlayout);
    }

    /**
     * Called for every bind of a possibly recycled holder, so each visibility, width and listener
     * is set on both branches instead of relying on earlier state.
     */
    @Override
    public void bindMessage(SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);
        MessageRenderer.setMessageText(getMessageTextView(), message.getContent(), message,isLeftAligned());
        // The existing layout params are changed in place and reapplied further down; without the
        // setLayoutParams calls the width change would not trigger a new layout.
        ViewGroup.LayoutParams layoutParams = typePhrasesLayout.getLayoutParams();
        ViewGroup.LayoutParams contentLayoutParams=phrasesContentLayout.getLayoutParams();
        // With an image both containers take the full width so the image spans the bubble. Without
        // one they wrap their content, so a short text-only card stays narrow.
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            contentLayoutParams.width=ConstraintLayout.LayoutParams.MATCH_PARENT;
            ImageLoader.loadRoundedImage(cardImage,message.getMeta().getDisplayCard().getImage(), 10.0f);
        } else {
            layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            contentLayoutParams.width=ConstraintLayout.LayoutParams.WRAP_CONTENT;
            cardImage.setVisibility(View.GONE);
        }
        typePhrasesLayout.setLayoutParams(layoutParams);
        phrasesContentLayout.setLayoutParams(contentLayoutParams);
        // Reassigned on each bind so the listener captures the message now bound, not one from an
        // earlier use of this holder.
        cardImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cardListener.onImageClick(message);
            }
        });

        // Hidden first so that a holder that showed phrases before stays hidden unless the
        // conditions below hold again. Old chips are removed only inside the branch; otherwise
        // they stay attached but hidden.
        phrasesFlowLayout.setVisibility(View.GONE);
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)) {
            // Cleared before adding so rebinding does not append a second set of chips.
            phrasesFlowLayout.removeAllViews();
            List<Message.Meta.DisplayCard.Phrase> phrases = message.getMeta().getDisplayCard().getPhrases();
            if (phrases != null && phrases.size() > 0) {
                phrasesFlowLayout.setVisibility(View.VISIBLE);
                for (int index = 0; index < phrases.size(); index++) {
                    Message.Meta.DisplayCard.Phrase phrase = phrases.get(index);
                    // Null or empty phrase texts are skipped. If every phrase is skipped, the flow
                    // layout is visible but empty.
                    if (phrase.getText() != null && !phrase.getText().isEmpty()) {
                        View suggestionView = createSuggestionView(phrase.getText());
                        phrasesFlowLayout.addView(suggestionView);
                    }
                }
            }
        }
    }

    /**
     * Inflates with a null parent, so the XML root's layout params are dropped; wrap-content
     * params are set by hand instead. The chip background is drawn with a 20dp corner radius and a
     * 1.5dp stroke.
     */
    public final View createSuggestionView(String suggestion) {
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        View view = inflater.inflate(R.layout.siq_item_bot_suggestions, null);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout suggestionParent = view.findViewById(R.id.siq_suggestion_parent);
        suggestionParent.setLayoutParams(layoutParams);

        suggestionParent.setBackground(ViewUtils.createRoundedDrawable(0, ThemeUtils.getColor(suggestionParent.getContext(), R.color.siq_chat_card_suggestionview_backgroundcolor),ChatConfig.dpToPx(20.0f),ChatConfig.dpToPx(1.5f),ThemeUtils.getColor(suggestionParent.getContext(),R.color.siq_chat_card_suggestionview_strokecolor)));
        RelativeLayout suggestionView = view.findViewById(R.id.siq_suggestion_view);
        TextView textView = view.findViewById(R.id.siq_suggestion_text);
        textView.setTypeface(ChatConfig.getRegularTypeface());
        textView.setText(suggestion);
        suggestionView.setOnClickListener(v -> onSuggestionClick(suggestion, v));
        return view;
    }

    /**
     * Sends the phrase as both the display text and the value, with a null id; the clicked view is
     * not used.
     */
    public final void onSuggestionClick(String suggestion, View v) {
        listener.onCardSubmit(suggestion, Message.MessageType.WidgetInputDropdown, suggestion, null);
    }

    /**
     * Does nothing; clicks arrive through the listeners set on the image and on each chip.
     */
    @Override
    public void onClick(View view) {

    }
}
