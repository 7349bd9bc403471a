/*
 * Renders a slider card where the visitor picks one value, or a range of two, from the list in the
 * message's input card, then sends it with the Done button. The constructor looks up the views,
 * styles them and registers the change listeners once. bindMessage shows the image, decides
 * whether the slider is interactive, and sets its bounds and starting thumbs. The listeners then
 * refresh the indicator text on every move through updateSliderLabel or updateRangeLabel. Thumb
 * positions are indices into the value list, and onButtonClick turns them into the submitted
 * display text and value.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;
import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.ui.listener.CardSubmitListener;
import com.zoho.livechat.android.utils.ViewUtils;
import com.zoho.salesiqembed.ktx.DimensionUtils;
import com.zoho.salesiqembed.ktx.ListUtils;
import com.zoho.salesiqembed.ktx.ViewExtensions;
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.livechat.android.modules.common.JsonSerializer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SliderCardViewHolder extends BaseChatViewHolder {


    /**
     * Fixed at construction: WidgetSlider uses the single slider, and any other type uses the
     * range slider.
     */
    public Message.MessageType widgetType ;
    public ConstraintLayout sliderCard;
    public ImageView cardImage;
    public TextView timeText;
    public LinearLayout sliderParent;
    public TextView cardButtonText;
    public LinearLayout cardButton;
    public Slider slider;
    public RangeSlider rangeSlider;
    public RelativeLayout sliderIndicator;
    public TextView sliderIndicatorText;
    public TextView seekbarStartText;
    public TextView seekbarEndText;
    /**
     * Receives image taps together with the bound message.
     */
    public CardActionListener listener;

    public SliderCardViewHolder(View view,ConstraintLayout constraintLayout, CardSubmitListener cardListener, Message.MessageType widgetType, CardActionListener listener) {
        super(view);
        setMessageParent(constraintLayout);
        setCardSubmitListener(cardListener);
        this.widgetType = widgetType;
        this.listener = listener;
        sliderCard = view.findViewById(R.id.siq_chat_card_type_slider);
        // View.setOnClickListener marks the view clickable even for a null listener, so the card
        // consumes taps without running any action.
        sliderCard.setOnClickListener(null);
        cardImage = view.findViewById(R.id.siq_chat_card_image);
        sliderParent = view.findViewById(R.id.siq_chat_card_slider_parent);
        cardButton = view.findViewById(R.id.siq_chat_card_button);
        cardButtonText = view.findViewById(R.id.siq_chat_card_button_text);
        // The color filter tints the button's existing background drawable rather than replacing
        // it.
        cardButton.getBackground().setColorFilter(
                ViewUtils.resolveColor(cardButton.getContext(), ColorRes.siq_chat_card_button_backgroundcolor),
                PorterDuff.Mode.SRC_ATOP
        );
        cardButtonText.setTypeface(ChatConfig.getMediumTypeface());
        cardButtonText.setText(R.string.livechat_widgets_done);
        cardButtonText.setTextColor(ViewUtils.getThemeColor(cardButtonText.getContext()));
        slider = view.findViewById(R.id.siq_slider);
        rangeSlider = view.findViewById(R.id.siq_range_slider);
        sliderIndicator = view.findViewById(R.id.siq_chat_card_slider_indicator);
        ViewCompat.setBackground(sliderIndicator, createIndicatorBackground());
        sliderIndicatorText = view.findViewById(R.id.siq_chat_card_slider_indicator_text);
        sliderIndicatorText.setTypeface(ChatConfig.getRegularTypeface());
        seekbarStartText = view.findViewById(R.id.siq_slider_seekbar_start);
        seekbarStartText.setTypeface(ChatConfig.getRegularTypeface());
        seekbarEndText = view.findViewById(R.id.siq_slider_seekbar_end);
        seekbarEndText.setTypeface(ChatConfig.getRegularTypeface());
        timeText = view.findViewById(R.id.siq_slider_widget_timetextview);
        timeText.setTypeface(ChatConfig.getRegularTypeface());

        // The listeners are added once per holder and stay across rebinds; each move updates
        // sliderIndicatorText from whichever message is currently bound.
        slider.addOnChangeListener(new SliderChangeListener(this));
        rangeSlider.addOnChangeListener(new RangeSliderChangeListener(this));

        // The lambdas capture the constructor arguments, so submit and image handling keep the
        // listener and type given here for the holder's whole life.
        cardButton.setOnClickListener(v -> onButtonClick(cardListener, widgetType, v));
        cardImage.setOnClickListener(v -> onImageClick(listener, v));
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        // Stays false unless the slider section is hidden and there is no image either.
        boolean isSliderMissingAll = false;
        applyBackgroundColor(sliderCard, ColorRes.siq_chat_message_backgroundcolor_operator);
        MessageRenderer.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned());
        boolean isImageMissing;
        // The image shows only when the meta, its display card and the image are all present.
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(cardImage, message.getMeta().getDisplayCard().getImage(), 10f);
            isImageMissing = false;
        } else {
            cardImage.setVisibility(View.GONE);
            isImageMissing = true;
        }

        // The slider can only be answered on the last message while the chat has one of these statuses
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)) {
            sliderParent.setVisibility(View.VISIBLE);
            cardButton.setVisibility(View.VISIBLE);
            // Track and tick colors are derived from the thumb color through ViewUtils.applyAlpha,
            // and the tick text from white, so one theme color drives the whole slider.
            int activeThumbColor = ViewUtils.resolveColor(itemView.getContext(), ColorRes.siq_chat_card_slider_thumbcolor);
            int activeTrackColor = ViewUtils.applyAlpha(activeThumbColor, 14);
            int inactiveTicksColor = ViewUtils.applyAlpha(activeThumbColor, 54);
            int textColor = ViewUtils.applyAlpha(Color.WHITE, 54);

            List<String> sliderInputCardList = getInputValues(message);
            if (widgetType == Message.MessageType.WidgetSlider) {
                ViewExtensions.hide(rangeSlider);
                ViewExtensions.show(slider);

                applySliderStyle(textColor, inactiveTicksColor, activeTrackColor, activeThumbColor);

                slider.setStepSize(1.0f);
                slider.setValueFrom(0.0f);
                // Positions are list indices: for values ["10", "20", "30"] the slider runs from 0
                // to 2 in steps of 1.
                slider.setValueTo(sliderInputCardList.size() - 1);

                // A default value is matched by content: with default "20" in that list, the thumb
                // starts at index 1. A default that is not found, or no default at all, starts it
                // at 0.
                if (message.getMeta() != null && message.getMeta().getInputCard() != null && message.getMeta().getInputCard().getDefaultValue() != null) {
                    int index = ListUtils.indexOf(sliderInputCardList,message.getMeta().getInputCard().getDefaultValue());
                    if (index > -1) {
                        slider.setValue(index);
                    } else {
                        slider.setValue(0);
                    }
                } else {
                    slider.setValue(0);
                }
                // The label is set directly from the bound thumb position rather than waiting for
                // a change callback.
                updateSliderLabel((int) slider.getValue());
            } else {
                ViewExtensions.hide(slider);
                ViewExtensions.show(rangeSlider);

                applyRangeSliderStyle(textColor, inactiveTicksColor, activeTrackColor, activeThumbColor);

                rangeSlider.setStepSize(1.0f);
                rangeSlider.setValueFrom(0.0f);
                rangeSlider.setValueTo(sliderInputCardList.size() - 1);

                // Both thumbs start on the first two indices.
                if (sliderInputCardList.size() > 1) {
                    rangeSlider.setValues(0f, 1f);
                }
                // The indicator text is written only when the slider reports at least two thumbs.
                updateRangeLabel(rangeSlider);
            }
            // The end labels show the first and last raw values; the list must be non-empty here,
            // because get(0) is read.
            seekbarStartText.setText(sliderInputCardList.get(0).toString());
            seekbarEndText.setText(sliderInputCardList.get(sliderInputCardList.size() - 1).toString());
        } else {
            // Outside the last message or those statuses the card is read-only, with no slider and
            // no Done button.
            cardButton.setVisibility(View.GONE);
            sliderParent.setVisibility(View.GONE);
            // Becomes true only when both the slider section and the image are hidden; it is
            // passed to updateTimeView together with the time view.
            isSliderMissingAll = isImageMissing;
        }
        updateTimeView(message, isSliderMissingAll, timeText);
    }

    /**
     * Applies the shared colors and sizes to the range slider. applySliderStyle does the same for
     * the single slider, so a change to one usually belongs in both.
     */
    public final void applyRangeSliderStyle(int textColor, int inactiveTicksColor, int activeTrackColor, int activeThumbColor) {
        rangeSlider.setTickActiveTintList(ColorStateList.valueOf(textColor));
        rangeSlider.setTickInactiveTintList(ColorStateList.valueOf(inactiveTicksColor));
        rangeSlider.setTickTintList(ColorStateList.valueOf(textColor));
        rangeSlider.setTrackTintList(ColorStateList.valueOf(activeTrackColor));
        rangeSlider.setTrackActiveTintList(ColorStateList.valueOf(activeThumbColor));
        rangeSlider.setTrackHeight(DimensionUtils.dpToPx(4));
        rangeSlider.setThumbTintList(ColorStateList.valueOf(activeThumbColor));
        rangeSlider.setThumbRadius(DimensionUtils.dpToPx(8));
        rangeSlider.setHaloRadius(DimensionUtils.dpToPx(18));
        // With LABEL_GONE the floating label is hidden and sliderIndicatorText shows the value
        // instead.
        rangeSlider.setLabelBehavior(LabelFormatter.LABEL_GONE);
    }

    public final void applySliderStyle(int textColor, int inactiveTicksColor, int activeTrackColor, int activeThumbColor) {
        slider.setTickActiveTintList(ColorStateList.valueOf(textColor));
        slider.setTickInactiveTintList(ColorStateList.valueOf(inactiveTicksColor));
        slider.setTickTintList(ColorStateList.valueOf(textColor));
        slider.setTrackTintList(ColorStateList.valueOf(activeTrackColor));
        slider.setTrackActiveTintList(ColorStateList.valueOf(activeThumbColor));
        slider.setTrackHeight(DimensionUtils.dpToPx(4));
        slider.setThumbTintList(ColorStateList.valueOf(activeThumbColor));
        slider.setThumbRadius(DimensionUtils.dpToPx(8));
        slider.setHaloRadius(DimensionUtils.dpToPx(18));
        slider.setLabelBehavior(LabelFormatter.LABEL_GONE);
    }

    /**
     * A rounded 4dp rectangle filled with the indicator color, built once in the constructor for
     * sliderIndicator.
     */
    public final GradientDrawable createIndicatorBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DimensionUtils.dpToPx(4));
        gradientDrawable.setColor(
                ViewUtils.resolveColor(
                        itemView.getContext(),
                        ColorRes.siq_chat_card_slider_indicator_backgroundcolor
                )
        );
        return gradientDrawable;
    }

    /**
     * value is the new thumb position, truncated to a list index.
     */
    public final void onSliderChanged(Slider slider, float value, boolean fromUser) {
        updateSliderLabel((int) value);
    }

    /**
     * The value argument is ignored because a range has two thumbs, and both are read from the
     * slider.
     */
    public final void onRangeSliderChanged(RangeSlider slider, float value, boolean fromUser) {
        updateRangeLabel(slider);
    }

    /**
     * Reads the currently bound message, so the submission reflects whatever is bound when Done is
     * tapped. With no values or no listener, nothing is sent.
     */
    public final void onButtonClick(CardSubmitListener cardListener, Message.MessageType type, View view){
        List<String> sliderInputCardList = getInputValues(getMessage());
        if (!sliderInputCardList.isEmpty() && cardListener != null){
            String value = null;
            String valueName = null;
            if(type == Message.MessageType.WidgetSlider){
                // For the single slider, the raw value at the thumb index is both the text shown
                // and the value sent.
                value = sliderInputCardList.get((int) slider.getValue());
                valueName = value;
            }else{
                // Range thumbs are truncated to indices. With values [10, 20, 30, 40] and thumbs
                // at 1 and 3, valueName is "20 - 40" in the default locale's number format, and
                // value is the JSON array ["1","3"] of indices. The values must parse as int.
                List<Integer> selectedRange = ListUtils.map(
                        rangeSlider.getValues(),
                        v -> v.intValue()
                );

                // Fewer than two thumbs leaves valueName null, so nothing is submitted.
                if(selectedRange.size()>1){
                    List<String> sliderInputValues = getInputValues(getMessage());
                    NumberFormat format = NumberFormat.getInstance(Locale.getDefault());

                    valueName = format.format(Integer.parseInt(sliderInputValues.get(selectedRange.get(0)))) + " - " + format.format(Integer.parseInt(sliderInputValues.get(selectedRange.get(1))));
                    value = JsonSerializer.getGson().toJson(ListUtils.map(rangeSlider.getValues(), v -> String.valueOf(v.intValue())));
                    // The submitted type becomes WidgetRangeSlider whatever non-slider type this
                    // holder was built with.
                    type = Message.MessageType.WidgetRangeSlider;
                }
            }
            if(valueName!=null && !TextUtils.isEmpty(valueName)){
                cardListener.onCardSubmit(valueName,type,value,null);
            }
        }
    }
    /**
     * listener must be non-null here, because it is called directly.
     */
    public final void onImageClick(CardActionListener listener, View view){
        listener.onImageClick(getMessage());
    }

    /**
     * Requires a non-null meta; a missing input card gives an empty list, which onButtonClick and
     * updateSliderLabel check for.
     */
    public static List<String> getInputValues(Message message) {
        return message.getMeta().getInputCard() != null
                ? message.getMeta().getInputCard().getValues()
                : new ArrayList<>();
    }

    /**
     * Writes "low - high" from the first two thumbs, each looked up in the value list and
     * formatted in the default locale. For example, values 1000 and 5000 show as "1,000 - 5,000"
     * in a US locale.
     */
    public final void updateRangeLabel(RangeSlider slider) {
        List<Integer> selectedRange = ListUtils.map(slider.getValues(), v -> v.intValue());
        if (selectedRange .size() > 1) {
            List<String> sliderInputValues = getInputValues(getMessage());
            NumberFormat format = NumberFormat.getInstance(Locale.getDefault());

            sliderIndicatorText.setText(
                    format.format(Integer.parseInt(sliderInputValues.get(selectedRange.get(0)))) +  " - " + format.format(Integer.parseInt(sliderInputValues.get(selectedRange.get(1))))
            );
        }
    }

    /**
     * position indexes the value list. The text changes only for WidgetSlider holders that have
     * values, so range holders ignore this call.
     */
    public final void updateSliderLabel(int position) {
        List<String> sliderInputValues = getInputValues(getMessage());
        if (!sliderInputValues.isEmpty() && widgetType == Message.MessageType.WidgetSlider) {
            sliderIndicatorText.setText(sliderInputValues.get(position));
        }
    }
}
