/*
 * Draws one stroked arc from the top of the view, clockwise: a fixed quarter while indeterminate,
 * else progress percent of the full circle. The spin rotates the whole view through an endless
 * animator, which setIndeterminate starts and stopAnimation cancels. Detaching from the window
 * cancels it too, so a removed view leaves no animator running.
 */
package com.zoho.livechat.android.ui.customviews;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zoho.livechat.android.config.ChatConfig;

/**
 * A ring that fills with a transfer's progress (0 to 100), or, while the progress is not known,
 * spins a quarter of it.
 */
public class CircularProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    /**
     * Starts true, but nothing spins until setIndeterminate(true) is called, so a new view shows a
     * still quarter ring.
     */
    private boolean indeterminate = true;
    private int progress;
    private ObjectAnimator spin;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ChatConfig.dpToPx(2.5f));
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        // The null check keeps repeated calls from stacking animators; passing false leaves a
        // running spin alone, and only stopAnimation cancels it.
        if (indeterminate && spin == null) {
            spin = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).setDuration(1000);
            spin.setRepeatCount(ValueAnimator.INFINITE);
            spin.start();
        }
        invalidate();
    }

    public void stopAnimation() {
        if (spin != null) {
            spin.cancel();
            spin = null;
        }
        setRotation(0f);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke so the stroke's outer edge stays inside the view rather than
        // being clipped.
        float inset = paint.getStrokeWidth() / 2;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Progress 40 sweeps 144 degrees; values above 100 are not clamped.
        canvas.drawArc(ring, -90f, indeterminate ? 90f : 360f * progress / 100, false, paint);
    }
}
