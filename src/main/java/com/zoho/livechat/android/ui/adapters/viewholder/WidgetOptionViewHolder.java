/*
 * Renders a bot card whose options the user picks from, singly or several at a time, above an
 * optional image or video thumbnail. bindMessage resets the selection state, chooses the image,
 * and builds option chips only for the last message of a chat with status 2, 5 or 6 that has an
 * input card. A single-select chip submits at once. A multi-select chip toggles its entry in
 * selectedItems (object options with an id) or selectedTexts (plain string options) and sets the
 * submit button's text alpha. onClick reads that alpha as the enabled flag: at 1.0 it submits the
 * joined selection, otherwise it shows the minimum-selection error.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.modules.common.JsonSerializer;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.ui.listener.CardSubmitListener;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class WidgetOptionViewHolder extends BaseChatViewHolder implements View.OnClickListener {

    public ImageView cardImage;
    public FlexboxLayout optionsLayout;
    public CardSubmitListener listener;
    public Message.MessageType widgetType;
    public CardActionListener cardListener;

    /**
     * Plain string options the user has picked, in tap order; only used when an option has no id.
     */
    public ArrayList selectedTexts = new ArrayList<>();
    /**
     * Each entry is a Hashtable with "id" and "text" keys for an object option the user has
     * picked.
     */
    public ArrayList selectedItems = new ArrayList<Hashtable>();
    /**
     * Set true when any option in the bound card is a JSON object; onClick then submits
     * selectedItems instead of selectedTexts.
     */
    public boolean hasIdItems = false;
    public final ConstraintLayout imageMiddleView;
    public final RelativeLayout imageActionView;
    public ImageView imageActionImage;
    public LinearLayout buttonLayout;
    public TextView buttonText;
    /**
     * Copied from the input card in bindMessage so onClick can pass it to the error message; stays
     * 1 until a card with options is bound.
     */
    public int minimumSelection = 1;
    public TextView timeText;

    public WidgetOptionViewHolder(View itemView, ConstraintLayout parentLayout, CardSubmitListener listener, Message.MessageType messageType, CardActionListener cardListener) {
        super(itemView);
        setMessageParent(parentLayout);
        setCardSubmitListener(listener);
        this.listener = listener;
        widgetType = messageType;
        this.cardListener = cardListener;
        cardImage = itemView.findViewById(R.id.siq_chat_card_image);
        optionsLayout = itemView.findViewById(R.id.siq_chat_card_options);
        imageMiddleView = itemView.findViewById(R.id.siq_msg_att_img_middleview);
        imageActionView = itemView.findViewById(R.id.siq_imgactionview);
        imageActionImage = itemView.findViewById(R.id.siq_imgactionimage);
        buttonLayout = itemView.findViewById(R.id.siq_chat_card_button);
        // Tints the button's existing background drawable with the theme color using SRC_ATOP, so
        // the drawable's shape keeps its alpha.
        buttonLayout.getBackground().setColorFilter(ThemeUtils.getColor(buttonLayout.getContext(), R.color.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        // The holder is the button's listener; onClick checks the view id to tell the button
        // apart.
        buttonLayout.setOnClickListener(this);
        buttonText = itemView.findViewById(R.id.siq_chat_card_button_text);
        buttonText.setTypeface(ChatConfig.getMediumTypeface());
        timeText = itemView.findViewById(R.id.siq_selection_widget_timetextview);
        timeText.setTypeface(ChatConfig.getRegularTypeface());
    }

    @Override
    public void bindMessage(SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);
        // Cleared on every bind so choices made on one message do not carry over when the holder
        // is reused for another.
        selectedTexts.clear();
        selectedItems.clear();
        hasIdItems = false;
        MessageRenderer.setMessageText(getMessageTextView(),message.getContent(), message,isLeftAligned());
        // Starts false and becomes true only when no image is shown; it is reset to false when
        // options are shown. Its negation is passed to updateTimeView.
        boolean showTimer = false;
        imageMiddleView.setVisibility(View.GONE);
        // An image is shown when the display card has either an image URL or a link thumbnail URL.
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && (message.getMeta().getDisplayCard().getImage() != null || (message.getMeta().getDisplayCard().getLinkInfo() != null && message.getMeta().getDisplayCard().getLinkInfo().getThumbnailUrl() != null))) {
            String imageUrl = message.getMeta().getDisplayCard().getImage();
            // A card with a link thumbnail and no image shows the thumbnail.
            if (imageUrl == null) {
                imageUrl = message.getMeta().getDisplayCard().getLinkInfo().getThumbnailUrl();
            }
            // For a video card the link thumbnail replaces any image URL. The middle view overlays
            // a play icon, and tapping it opens the link.
            if(message.getMeta().getDisplayCard().getType() == Message.MessageType.WidgetVideo) {
                if(message.getMeta()!=null && message.getMeta().getDisplayCard()!=null && message.getMeta().getDisplayCard().getLinkInfo()!=null){
                    imageUrl = LiveChatUtil.getString(message.getMeta().getDisplayCard().getLinkInfo().getThumbnailUrl());
                }
                imageMiddleView.setVisibility(View.VISIBLE);
                imageActionImage.setImageResource(R.drawable.ic_play);
                imageActionImage.setPadding(0,0,0,0);
                imageActionView.setOnClickListener(v -> openLink(message, v));
            }
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage,imageUrl, 10.0f);
        } else {
            cardImage.setVisibility(View.GONE);
            showTimer = true;
        }
        // Set on each bind so the listener captures the message now bound.
        cardImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cardListener.onImageClick(message);
            }
        });

        // Hidden and unpadded first so a recycled holder shows no stale chips or button unless the
        // conditions below hold.
        optionsLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        optionsLayout.setPadding(0,0,0,0);
        // Options are offered only on the last message, with chat status 2, 6 or 5 and an input
        // card present; earlier cards render without chips.
        if (message.getMeta() != null && message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta().getInputCard() != null) {
            minimumSelection = message.getMeta().getInputCard().getMinimumSelection();
            optionsLayout.removeAllViews();
            // Missing options give null, which leaves the chips and button hidden and showTimer
            // unchanged.
            JsonArray options = message.getMeta().getInputCard().getOptions()!=null?message.getMeta().getInputCard().getOptions().getAsJsonArray():null;
            if (options != null && !options.isEmpty()) {
                showTimer = false;
                optionsLayout.setPadding(0,0,0,BaseChatViewHolder.getOptionsBottomPadding());
                optionsLayout.setVisibility(View.VISIBLE);
                if (widgetType == Message.MessageType.WidgetMultiSelect) {
                    buttonLayout.setVisibility(View.VISIBLE);
                    // selectedTexts was just cleared, so the button starts dimmed whenever the
                    // minimum is above 0. For example, a minimum of 2 gives 0 < 2 and alpha 0.38.
                    // A minimum of 0 gives full alpha, so submit is enabled at once.
                    if (selectedTexts.size() < message.getMeta().getInputCard().getMinimumSelection()) {
                        buttonText.setAlpha(0.38f);
                    } else {
                        buttonText.setAlpha(1.0f);
                    }
                }

                for (int index = 0; index < options.size(); index++) {
                    JsonElement option = options.get(index);

                    // Null entries in the array are skipped, so no chip is created for them.
                    if (option == null || option.isJsonNull()) {
                        continue;
                    }
                    View optionView = null;
                    // An object option is read for its "text" and "id" members as strings. The id
                    // makes taps in multi-select mode go to selectedItems.
                    if (option.isJsonObject()) {
                        hasIdItems = true;
                        optionView = createOptionView(option.getAsJsonObject().get("text").getAsString(), option.getAsJsonObject().get("id").getAsString(), message.getMeta().getInputCard().getMinimumSelection(), message.getMeta().getInputCard().getMaximumSelection());
                    } else if (!option.isJsonNull()) {
                        optionView = createOptionView(option.getAsString(), null, message.getMeta().getInputCard().getMinimumSelection(), message.getMeta().getInputCard().getMaximumSelection());
                    }
                    if(optionView!=null) {
                        optionsLayout.addView(optionView);
                    }
                }
            }
        }

        // The time label sits 4dp above the bottom when the submit button is shown, and 10dp
        // otherwise.
        updateTimeView(message, !showTimer, timeText);
        if(buttonLayout.getVisibility() == View.VISIBLE) {
            setTimeMargin(4);
        }else setTimeMargin(10);
    }

    /**
     * Builds one chip in code: a wrap-content RelativeLayout holding a transparent rounded
     * CardView, which holds a clickable LinearLayout of at least 42dp with the label inside. The
     * min and max counts are captured by the click listener.
     */
    public final View createOptionView(final String text, final String id, final int minSelection, final int maxSelection) {
        RelativeLayout relativeLayout = new RelativeLayout(optionsLayout.getContext());
        relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        CardView cardView = new CardView(optionsLayout.getContext());
        cardView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cardView.setRadius(BaseChatViewHolder.getOptionCornerRadius());
        cardView.setCardElevation(0);
        cardView.setCardBackgroundColor(Color.TRANSPARENT);
        LinearLayout optionLayout = new LinearLayout(optionsLayout.getContext());
        optionLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LiveChatUtil.applySelectableItemBackground(optionLayout);
        optionLayout.setMinimumWidth(ChatConfig.dpToPx(42.0f));
        optionLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Single-select chips use their own colors; multi-select chips start in the unselected
        // colors.
        if(widgetType == Message.MessageType.WidgetSingleSelection) {
            optionLayout.setBackgroundColor(ThemeUtils.getColor(optionLayout.getContext(), R.color.siq_chat_card_singleselection_backgroundcolor));
        }
        else optionLayout.setBackgroundColor(ThemeUtils.getColor(optionLayout.getContext(), R.color.siq_chat_card_multipleselection_unselected_backgroundcolor));
        optionLayout.setClickable(true);
        final TextView optionText = new TextView(optionsLayout.getContext());
        //set typeface
        optionText.setTypeface(ChatConfig.getRegularTypeface());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(BaseChatViewHolder.getOptionHorizontalMargin(), BaseChatViewHolder.getOptionVerticalMargin(), BaseChatViewHolder.getOptionHorizontalMargin(), BaseChatViewHolder.getOptionVerticalMargin());
        optionText.setLayoutParams(layoutParams);
        optionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if(widgetType == Message.MessageType.WidgetSingleSelection) {
            optionText.setTextColor(ThemeUtils.getColor(optionText.getContext(), R.color.siq_chat_card_single_selection_chip_textcolor));
        }
        else optionText.setTextColor(ThemeUtils.getColor(optionText.getContext(), R.color.siq_chat_card_multipleselection_unselected_textcolor));
        optionText.setText(text);
        optionText.setTypeface(ChatConfig.getRegularTypeface());

        // In single-select mode a tap submits at once, with the text as both display and value and
        // the option's id, which may be null.
        optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (widgetType == Message.MessageType.WidgetSingleSelection) {
                    if (listener != null) {
                        listener.onCardSubmit(text, widgetType, text, id);
                    }
                } else {
                    // Object options are matched by text, ignoring case, not by id. A tap on a
                    // matching entry removes it and restores the unselected colors.
                    if (id != null) {
                        boolean isAlreadySelected = false;

                        for (int i = 0; i < selectedItems.size(); i++) {
                            Hashtable hashtable = (Hashtable) selectedItems.get(i);
                            if (hashtable != null && text.equalsIgnoreCase(LiveChatUtil.getString(hashtable.get("text")))) {
                                isAlreadySelected = true;
                                selectedItems.remove(i);
                                optionLayout.setBackgroundColor(ThemeUtils.getColor(optionLayout.getContext(), R.color.siq_chat_card_multipleselection_unselected_backgroundcolor));
                                optionText.setTextColor(ThemeUtils.getColor(optionText.getContext(), R.color.siq_chat_card_multipleselection_unselected_textcolor));
                                break;
                            }
                        }
                        if (!isAlreadySelected) {
                            // A maxSelection of 0 means no upper limit. At the limit a tap only
                            // shows a toast. For example, with max 3 and three chosen, a fourth
                            // chip stays unselected.
                            if (maxSelection != 0 && selectedItems.size() == maxSelection) {
                                Toast.makeText(cardView.getContext(), R.string.livechat_widgets_select_limit_exceed, Toast.LENGTH_SHORT).show();
                            } else {
                                Hashtable hashtable = new Hashtable();
                                hashtable.put("id", id);
                                hashtable.put("text", text);
                                selectedItems.add(hashtable);
                                optionLayout.setBackgroundColor(ThemeUtils.getColor(optionLayout.getContext(), R.color.siq_chat_card_multipleselection_selected_backgroundcolor));
                                optionText.setTextColor(ThemeUtils.getColor(optionText.getContext(), R.color.siq_chat_card_multipleselection_selected_textcolor));
                            }
                        }

                        // This alpha is the only thing onClick checks. With a minimum of 2, one
                        // selection gives alpha 0.38 and a second gives 1.0.
                        if (selectedItems.size() < minSelection) {
                            buttonText.setAlpha(0.38f);
                        } else {
                            buttonText.setAlpha(1.0f);
                        }
                    } else {
                        // Plain options toggle by exact, case-sensitive text equality, unlike the
                        // id branch above.
                        if (selectedTexts.contains(text)) {
                            selectedTexts.remove(text);
                            optionLayout.setBackgroundColor(ThemeUtils.getColor(optionLayout.getContext(), R.color.siq_chat_card_multipleselection_unselected_backgroundcolor));
                            optionText.setTextColor(ThemeUtils.getColor(optionText.getContext(), R.color.siq_chat_card_multipleselection_unselected_textcolor));
                        } else {
                            if (maxSelection != 0 && selectedTexts.size() == maxSelection) {
                                Toast.makeText(cardView.getContext(), R.string.livechat_widgets_select_limit_exceed, Toast.LENGTH_SHORT).show();
                            } else {
                                selectedTexts.add(text);
                                optionLayout.setBackgroundColor(ThemeUtils.getColor(optionLayout.getContext(), R.color.siq_chat_card_multipleselection_selected_backgroundcolor));
                                optionText.setTextColor(ThemeUtils.getColor(optionText.getContext(), R.color.siq_chat_card_multipleselection_selected_textcolor));
                            }
                        }

                        if (selectedTexts.size() < minSelection) {
                            buttonText.setAlpha(0.38f);
                        } else {
                            buttonText.setAlpha(1.0f);
                        }
                    }
                }
            }
        });
        optionLayout.addView(optionText);
        cardView.addView(optionLayout);
        relativeLayout.addView(cardView);
        return relativeLayout;
    }

    /**
     * Opens the card link's URL through LiveChatUtil only when cardListener is non-null and the
     * URL is present; otherwise the tap does nothing.
     */
    private void openLink(Message message, View view) {
        if (cardListener != null && message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getLinkInfo() != null && message.getMeta().getDisplayCard().getLinkInfo().getUrl() != null) {
            LiveChatUtil.openUrl(LiveChatUtil.getString(message.getMeta().getDisplayCard().getLinkInfo().getUrl()));
        }
    }

    /**
     * Converts the dp value to pixels. The cast requires timeText's layout params to be
     * MarginLayoutParams, or it throws ClassCastException.
     */
    public final void setTimeMargin(int bottomMargin) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) timeText.getLayoutParams();
        layoutParams.bottomMargin = ChatConfig.dpToPx(bottomMargin);
        timeText.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == buttonLayout.getId()) {
            // An alpha of exactly 1.0 means the minimum has been reached. Any other value shows
            // the error with the minimum stored at bind time.
            if (buttonText.getAlpha() == 1.0f) {
                // The display text joins the chosen texts with ", ", and the value is the Gson
                // JSON of the list. For example, picking A then B sends "A, B" plus a JSON array
                // of two objects, each with id and text.
                if (hasIdItems) {
                    if (!selectedItems.isEmpty() && listener != null) {
                        ArrayList list = new ArrayList();
                        for (int i = 0; i < selectedItems.size(); i++) {
                            list.add((String) ((Hashtable) selectedItems.get(i)).get("text"));
                        }
                        listener.onCardSubmit(TextUtils.join(", ", list), Message.MessageType.WidgetMultiSelect, JsonSerializer.getGson().toJson(selectedItems), null);
                    }
                } else {
                    if (!selectedTexts.isEmpty() && listener != null) {
                        listener.onCardSubmit(TextUtils.join(", ", selectedTexts), Message.MessageType.WidgetMultiSelect, JsonSerializer.getGson().toJson(selectedTexts), null);
                    }
                }
            } else {
                showMinimumSelectionError(minimumSelection);
            }
        }
    }
}
