package com.zoho.livechat.android.ui.adapters.viewholder;

import com.google.android.material.slider.RangeSlider;

/**
 * A {@link RangeSlider.OnChangeListener} that delegates to
 * {@link SliderCardViewHolder#onRangeSliderChanged(RangeSlider, float, boolean)}.
 */
public final class RangeSliderChangeListener implements RangeSlider.OnChangeListener {
    public final SliderCardViewHolder holder;

    public RangeSliderChangeListener(SliderCardViewHolder holder) {
        this.holder = holder;
    }

    /**
     * Runs once per thumb move. The holder reads all thumb values from the slider instead of using
     * value.
     */
    @Override
    public final void onValueChange(RangeSlider slider, float value, boolean fromUser) {
        holder.onRangeSliderChanged(slider, value, fromUser);
    }
}
