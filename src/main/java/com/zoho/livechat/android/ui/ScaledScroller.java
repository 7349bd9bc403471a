/*
 * Android Scroller that stretches or shrinks every scroll started through startScroll by a
 * multiplier the caller sets.
 */
package com.zoho.livechat.android.ui;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scroll duration is multiplied by a configurable factor.
 */
public class ScaledScroller extends Scroller {

    /**
     * At 1 durations are unchanged; above 1 scrolls run slower, and below 1 they run faster.
     */
    public double durationScale = 1d;

    public ScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationScale(double scale) {
        durationScale = scale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(
                startX,
                startY,
                dx,
                dy,
                (int) (duration * durationScale)
        );
    }
}
