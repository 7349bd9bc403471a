/*
 * Forwards every value change of a single-value Material Slider to the SliderCardViewHolder it was
 * built with, which refreshes its indicator label from the new thumb position.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import com.google.android.material.slider.Slider;

/**
 * A {@link Slider.OnChangeListener} that delegates to
 * {@link SliderCardViewHolder#onSliderChanged(Slider, float, boolean)}.
 */
public final class SliderChangeListener implements Slider.OnChangeListener {
    public final SliderCardViewHolder holder;

    public SliderChangeListener(SliderCardViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        holder.onSliderChanged(slider, value, fromUser);
    }
}
