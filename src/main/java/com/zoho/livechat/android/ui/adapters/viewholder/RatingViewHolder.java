/*
 * Renders a star-rating card: message text, an optional card image and a row of up to ten tappable
 * stars. The star row appears only on the last message while the chat status is 2, 5 or 6.
 * bindMessage calls showStars to reveal the first level star parents and tag each parent with its
 * 1-based position. It then paints the visible stars in the unselected colour, resizes them with
 * applyStarSizes and registers this holder as click listener on the visible parents. onClick reads
 * a parent's tag as the rating and recolours the stars up to it. After 100 ms it submits the
 * rating through CardSubmitListener as a WidgetStarRating message.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.ui.listener.CardSubmitListener;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;

public class RatingViewHolder extends BaseChatViewHolder implements View.OnClickListener {

    /**
     * Receives taps on the card image with the bound message.
     */
    public CardActionListener ratingListener;
    /**
     * Receives the chosen rating; the same listener is also handed to the base class through
     * setSubmitListener.
     */
    public CardSubmitListener listener;
    /**
     * Ten slots matching the ten star ids in the layout; index i holds star i+1, and starParents
     * and stars share the same indices.
     */
    public RelativeLayout[] starParents = new RelativeLayout[10];
    public ImageView[] stars = new ImageView[10];
    public LinearLayout starContainer;
    public ImageView cardImage;
    public TextView timeTextView;

    /**
     * All view lookups happen once here; bindMessage only changes visibility, drawables, sizes and
     * listeners.
     */
    public RatingViewHolder(View itemView, ConstraintLayout layout, CardSubmitListener listener, CardActionListener ratingListener) {
        super(itemView);
        super.setMessageParent(layout);
        super.setSubmitListener(listener);
        this.listener = listener;
        this.ratingListener = ratingListener;
        
        cardImage = itemView.findViewById(IdRes.siq_chat_card_image);
        starContainer = itemView.findViewById(IdRes.siq_chat_card_star_parent);
        starParents[0] = itemView.findViewById(IdRes.siq_star_1_parent);
        starParents[1] = itemView.findViewById(IdRes.siq_star_2_parent);
        starParents[2] = itemView.findViewById(IdRes.siq_star_3_parent);
        starParents[3] = itemView.findViewById(IdRes.siq_star_4_parent);
        starParents[4] = itemView.findViewById(IdRes.siq_star_5_parent);
        starParents[5] = itemView.findViewById(IdRes.siq_star_6_parent);
        starParents[6] = itemView.findViewById(IdRes.siq_star_7_parent);
        starParents[7] = itemView.findViewById(IdRes.siq_star_8_parent);
        starParents[8] = itemView.findViewById(IdRes.siq_star_9_parent);
        starParents[9] = itemView.findViewById(IdRes.siq_star_10_parent);
        stars[0] = itemView.findViewById(IdRes.siq_star_1);
        stars[1] = itemView.findViewById(IdRes.siq_star_2);
        stars[2] = itemView.findViewById(IdRes.siq_star_3);
        stars[3] = itemView.findViewById(IdRes.siq_star_4);
        stars[4] = itemView.findViewById(IdRes.siq_star_5);
        stars[5] = itemView.findViewById(IdRes.siq_star_6);
        stars[6] = itemView.findViewById(IdRes.siq_star_7);
        stars[7] = itemView.findViewById(IdRes.siq_star_8);
        stars[8] = itemView.findViewById(IdRes.siq_star_9);
        stars[9] = itemView.findViewById(IdRes.siq_star_10);
        timeTextView = itemView.findViewById(IdRes.siq_star_widget_timetextview);
        timeTextView.setTypeface(ChatConfig.getRegularTypeface());
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        MessageRenderer.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned());
        // Ends false when either the card image or the star row is shown; its inverse is passed to
        // updateTimeView together with timeTextView.
        boolean timeVisible = true;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            timeVisible = false;
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(cardImage, message.getMeta().getDisplayCard().getImage(), 10.0F);
        } else {
            cardImage.setVisibility(View.GONE);
        }
        // The listener is attached even when the image is hidden; a GONE view receives no taps.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingListener.onImageClick(message);
            }
        });

        // Stars are offered only on the last message, so older rating cards show just their text
        // and image.
        if (message.isLastMessage()) {
            if(chat != null && (chat.getStatus() == 2
                    || chat.getStatus() == 6
                    || chat.getStatus() == 5)) {
                starContainer.setVisibility(View.VISIBLE);
                timeVisible = false;
                // Meta and input card are read without null checks, so a last message in these
                // statuses must carry them.
                int level = message.getMeta().getInputCard().getLevel();
                showStars(level);
                // Each visible star starts in the unselected colour, so a rebound row does not
                // keep a highlight from an earlier tap.
                int color = ThemeUtils.getColor(itemView.getContext(), ColorRes.siq_chat_card_rating_star_unselected_color);
                for (int i=0; i < level; i++) {
                    stars[i].setImageDrawable(LiveChatUtil.changeDrawableColor(itemView.getContext(), DrawableIds.salesiq_vector_star, color));
                }
                applyStarSizes(level);
                // Listeners go on the parents rather than the star images, because the parents
                // carry the rating tags set in showStars.
                for (RelativeLayout view : starParents) {
                    if (view.getVisibility() == View.VISIBLE) {
                        view.setOnClickListener(this);
                    }
                }
            } else {
                starContainer.setVisibility(View.GONE);
            }
        } else {
            starContainer.setVisibility(View.GONE);
        }

        updateTimeView(message, !timeVisible, timeTextView);
    }

    /**
     * Star size and margins shrink as the count grows. Levels 3 to 5 use 27 dp with 9 dp margins;
     * 6 uses 25 dp with the default margin; 7 uses 23 dp and 8 uses 22 dp, both with 6 dp margins;
     * 9 or more use the compact size with 3 dp margins. Levels below 3 keep the layout's own
     * params. Each call replaces the star's LayoutParams with a new object.
     */
    public final void applyStarSizes(int level) {
        if (level >= 3 && level <= 5) {
            for (int i = 0; i < level; i++) {
                ImageView view = stars[i];
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ChatConfig.dpToPx(27.0F), ChatConfig.dpToPx(27.0F));
                int spacing = ChatConfig.dpToPx(9.0F);
                layoutParams.setMargins(spacing, spacing, spacing, spacing);
                view.setLayoutParams(layoutParams);
            }
        } else if (level == 6) {
            for (int i = 0; i < level; i++) {
                ImageView view = stars[i];
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ChatConfig.dpToPx(25.0F), ChatConfig.dpToPx(25.0F));
                int spacing = BaseChatViewHolder.getDefaultMargin();
                layoutParams.setMargins(spacing, spacing, spacing, spacing);
                view.setLayoutParams(layoutParams);
            }
        } else if (level == 7) {
            for (int i = 0; i < level; i++) {
                ImageView view = stars[i];
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ChatConfig.dpToPx(23.0F), ChatConfig.dpToPx(23.0F));
                int spacing = ChatConfig.dpToPx(6.0F);
                layoutParams.setMargins(spacing, spacing, spacing, spacing);
                view.setLayoutParams(layoutParams);
            }
        } else if (level == 8) {
            for (int i = 0; i < level; i++) {
                ImageView view = stars[i];
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ChatConfig.dpToPx(22.0F), ChatConfig.dpToPx(22.0F));
                int spacing = ChatConfig.dpToPx(6.0F);
                layoutParams.setMargins(spacing, spacing, spacing, spacing);
                view.setLayoutParams(layoutParams);
            }
        } else if (level >= 9) {
            // This branch indexes stars up to level, and the array has ten slots, so level must be
            // at most 10.
            for (int i = 0; i < level; i++) {
                ImageView view = stars[i];
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(BaseChatViewHolder.getCompactStarSize(), BaseChatViewHolder.getCompactStarSize());
                int spacing = ChatConfig.dpToPx(3.0F);
                layoutParams.setMargins(spacing, spacing, spacing, spacing);
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Hides all ten parents and tags each with its 1-based position, then reveals the first level
     * of them; onClick reads the tags back as the rating. For example, level 4 shows parents 0 to
     * 3, tagged 1 to 4. Levels outside 3 to 10 match no case and leave every star hidden.
     */
    public final void showStars(int level) {
        for (int i = 0; i < starParents.length; i++) {
            starParents[i].setTag(Integer.valueOf(i+1));
            starParents[i].setVisibility(View.GONE);
        }
        switch (level) {
            case 10:
                starParents[9].setVisibility(View.VISIBLE);
                starParents[8].setVisibility(View.VISIBLE);
                starParents[7].setVisibility(View.VISIBLE);
                starParents[6].setVisibility(View.VISIBLE);
                starParents[5].setVisibility(View.VISIBLE);
                starParents[4].setVisibility(View.VISIBLE);
                starParents[3].setVisibility(View.VISIBLE);
                starParents[2].setVisibility(View.VISIBLE);
                starParents[1].setVisibility(View.VISIBLE);
                starParents[0].setVisibility(View.VISIBLE);
                break;
            case 9:
                starParents[8].setVisibility(View.VISIBLE);
                starParents[7].setVisibility(View.VISIBLE);
                starParents[6].setVisibility(View.VISIBLE);
                starParents[5].setVisibility(View.VISIBLE);
                starParents[4].setVisibility(View.VISIBLE);
                starParents[3].setVisibility(View.VISIBLE);
                starParents[2].setVisibility(View.VISIBLE);
                starParents[1].setVisibility(View.VISIBLE);
                starParents[0].setVisibility(View.VISIBLE);
                break;
            case 8:
                starParents[7].setVisibility(View.VISIBLE);
                starParents[6].setVisibility(View.VISIBLE);
                starParents[5].setVisibility(View.VISIBLE);
                starParents[4].setVisibility(View.VISIBLE);
                starParents[3].setVisibility(View.VISIBLE);
                starParents[2].setVisibility(View.VISIBLE);
                starParents[1].setVisibility(View.VISIBLE);
                starParents[0].setVisibility(View.VISIBLE);
                break;
            case 7:
                starParents[6].setVisibility(View.VISIBLE);
                starParents[5].setVisibility(View.VISIBLE);
                starParents[4].setVisibility(View.VISIBLE);
                starParents[3].setVisibility(View.VISIBLE);
                starParents[2].setVisibility(View.VISIBLE);
                starParents[1].setVisibility(View.VISIBLE);
                starParents[0].setVisibility(View.VISIBLE);
                break;
            case 6:
                starParents[5].setVisibility(View.VISIBLE);
                starParents[4].setVisibility(View.VISIBLE);
                starParents[3].setVisibility(View.VISIBLE);
                starParents[2].setVisibility(View.VISIBLE);
                starParents[1].setVisibility(View.VISIBLE);
                starParents[0].setVisibility(View.VISIBLE);
                break;
            case 5:
                starParents[4].setVisibility(View.VISIBLE);
                starParents[3].setVisibility(View.VISIBLE);
                starParents[2].setVisibility(View.VISIBLE);
                starParents[1].setVisibility(View.VISIBLE);
                starParents[0].setVisibility(View.VISIBLE);
                break;
            case 4:
                starParents[3].setVisibility(View.VISIBLE);
                starParents[2].setVisibility(View.VISIBLE);
                starParents[1].setVisibility(View.VISIBLE);
                starParents[0].setVisibility(View.VISIBLE);
                break;
            case 3:
                starParents[2].setVisibility(View.VISIBLE);
                starParents[1].setVisibility(View.VISIBLE);
                starParents[0].setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // showStars tags every parent, so a null tag means the view is not one of the star
        // parents.
        if(v.getTag() == null)
            return;
        // Tapping the third star gives rating 3: stars 0 to 2 take the selected colour, and stars
        // 3 to 9 take the unselected one, hidden stars included.
        int rating = LiveChatUtil.getInteger(v.getTag());


        int selectionColor = ThemeUtils.getColor(itemView.getContext(), ColorRes.siq_chat_card_rating_star_selected_color);
        int deselectionColor = ThemeUtils.getColor(itemView.getContext(), ColorRes.siq_chat_card_rating_star_unselected_color);
        for (int i=0; i<rating; i++) {
            stars[i].setImageDrawable(LiveChatUtil.changeDrawableColor(itemView.getContext(), DrawableIds.salesiq_vector_star, selectionColor));
        }
        // At rating 10 every star is already selected, so the reset loop is skipped.
        if (rating != 10) {
            for (int i=rating; i<10; i++) {
                stars[i].setImageDrawable(LiveChatUtil.changeDrawableColor(itemView.getContext(), DrawableIds.salesiq_vector_star, deselectionColor));
            }
        }

        if(listener != null) {
            // new Handler() binds to the calling thread's Looper, here the main thread where
            // clicks arrive, so the submission runs on the UI thread 100 ms later, after the
            // recoloured stars can be drawn.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The rating goes out as both display text and value, for example "4" and "4",
                    // with no extra data.
                    listener.onCardSubmit(String.valueOf(rating), Message.MessageType.WidgetStarRating, String.valueOf(rating), null);
                }
            }, 100);
        }
    }
}
