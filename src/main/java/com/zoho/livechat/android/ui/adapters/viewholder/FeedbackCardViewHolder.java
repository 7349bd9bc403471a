/*
 * Renders a chat feedback card once it has been rated or has expired. It picks a response text, an
 * optional rating icon and whether the feedback button is shown. bindMessage reads the rating, the
 * rating message and the feedback time from the message attachment. It writes them into views
 * owned by BaseChatViewHolder. showRatingIcon and createRatingBackground style the rating icon,
 * and the button opens the feedback dialog through onFeedbackButtonClick.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.utils.ViewUtils;
import com.zoho.livechat.android.utils.ThemeUtils;
import com.zoho.salesiqembed.ktx.FileSizeFormatter;
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.salesiqembed.ktx.ViewExtensions;

import java.util.Arrays;

public class FeedbackCardViewHolder extends BaseChatViewHolder {

    /**
     * Button that asks for feedback; it is shown only when the card has neither a rating nor a
     * non-blank rating message.
     */
    public TextView feedbackButtonText;

    public FeedbackCardViewHolder(View view, ConstraintLayout constraintLayout) {
        super(view);
        setMessageParent(constraintLayout);

        feedbackButtonText = view.findViewById(IdRes.siq_feedback_button_text);
        feedbackButtonText.setTypeface(ChatConfig.getMediumTypeface());

        // Radii come as x/y pairs per corner, so the first two corners stay square and the other
        // two take the shared chat corner radius.
        float radius = BaseChatViewHolder.getCornerRadius();
        float[] radii = {0, 0, 0, 0, radius, radius, radius, radius};
        ViewExtensions.setRoundedBackground(
                feedbackButtonText,
                radii,
                null,
                ThemeUtils.getColor(getContext(), R.attr.siq_chat_feedback_buttonlayout_background_color)
        );
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        // A feedback card that is still open and not yet rated is left untouched
        if (message.getAttachment() != null && message.getAttachment().isFeedbackCardExpired() != Boolean.TRUE && message.getAttachment().getRating() == null){
            return;
        }else {
            super.bindMessage(chat, message);
        }
        // The generic content area is hidden, so the card shows only its text, optional icon,
        // button and time.
        getContentLayout().setVisibility(View.GONE);
        // Zero stands for no rating, and a null rating on the attachment also leaves it at zero.
        int rating = 0;
        String feedbackMessage = null;
        if(message.getAttachment()!=null){
            if(message.getAttachment().getRating() != null)
                rating = message.getAttachment().getRating();
            feedbackMessage = message.getAttachment().getRatingMessage();
        }
        // The listener is set again on every bind so that it captures the chat currently bound to
        // this holder.
        feedbackButtonText.setOnClickListener(v -> onFeedbackButtonClick(chat,v));

        int iconRes = 0;
        // Ratings 3, 2 and 1 map to the happy, neutral and sad icons. Any other nonzero value
        // leaves iconRes at 0, so the rating response text is still shown but no icon is set.
        if (rating == 3) {
            iconRes = ViewUtils.getAttributeResourceId(getContext(), R.attr.siq_feedback_rating_happy_icon);
        } else if (rating == 2) {
            iconRes = ViewUtils.getAttributeResourceId(getContext(), R.attr.siq_feedback_rating_neutral_icon);
        } else if (rating == 1) {
            iconRes = ViewUtils.getAttributeResourceId(getContext(), R.attr.siq_feedback_rating_sad_icon);
        }

        String messageToShow;
        if (rating != 0) {
            messageToShow = LiveChatUtil.getRatingResponse(getContext(), rating);
            // An attribute that resolves to no resource gives 0 here, which skips the icon.
            if (iconRes > 0) {
                Drawable icon = ResourcesCompat.getDrawable(
                        itemView.getResources(),
                        iconRes,
                        itemView.getContext().getTheme()
                );
                if (icon != null) {
                    showRatingIcon(icon);
                }
            }
            // Once rated, the card no longer offers the feedback button.
            feedbackButtonText.setVisibility(View.GONE);
        } else {
            getRatingIcon().setVisibility(View.GONE);

            // A message of only whitespace counts as empty: "  " trims to "", so the thanking text
            // and the feedback button are shown.
            String trimmedMessage = feedbackMessage != null ? feedbackMessage.trim() : null;
            if (trimmedMessage != null && !trimmedMessage.isEmpty()) {
                messageToShow = LiveChatUtil.getFeedbackResponse(chat, getContext());
                feedbackButtonText.setVisibility(View.GONE);
            } else {
                messageToShow = LiveChatUtil.getThankingResponse(chat, getContext());
                feedbackButtonText.setVisibility(View.VISIBLE);
            }
        }

        MessageRenderer.setMessageText(getMessageTextView(), messageToShow, message, isLeftAligned());

        // The feedback time, when present, takes precedence over the message's client time.
        if (message.getAttachment() != null && message.getAttachment().getFeedbackTime() != null) {
            getTimeView().setText(FileSizeFormatter.formatTime(message.getAttachment().getFeedbackTime()));
        } else {
            getTimeView().setText(message.getFormattedClientTime());
        }
    }

    /**
     * Builds a fresh pill shape with all eight radii at 20dp, filled with the rated-view color and
     * outlined by a 0.67dp stroke in the operator message color.
     */
    public final GradientDrawable createRatingBackground(Context context) {
        GradientDrawable background = new GradientDrawable();
        float radius = ChatConfig.dpToPx(20.0f);
        float[] radii = new float[8];
        Arrays.fill(radii, radius);
        background.setCornerRadii(radii);
        background.setColor(ThemeUtils.getColor(
                context,
                R.attr.siq_chat_card_rattedview_background_color
        ));
        background.setStroke(
                ChatConfig.dpToPx(0.67f),
                ThemeUtils.getColor(context, R.attr.siq_chat_message_backgroundcolor_operator)
        );
        return background;
    }

    /**
     * The clicked view is not used; the dialog is opened for the chat captured at bind time.
     */
    public final void onFeedbackButtonClick(SalesIQChat chat, View view) {
        LiveChatUtil.showFeedbackDialog(getContext(),chat);
    }

    /**
     * Each call also puts a new background from createRatingBackground on the rating container.
     */
    public void showRatingIcon(Drawable icon) {
        getRatingIcon().setImageDrawable(icon);
        getRatingIcon().setVisibility(View.VISIBLE);
        ViewCompat.setBackground(getRatingContainer(), createRatingBackground(getContext()));
    }
}
