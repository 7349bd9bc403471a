/*
 * Shows a typing indicator as three dots that pulse one after another in a loop, with an optional
 * text label. The constructor gives all three dots one shared oval drawable and sets the
 * capitalized label only when the message alignment setting is 1. Each bindMessage cancels a
 * running loop, builds a fresh AnimatorSet with its own listener, and starts it. The listener
 * restarts the set whenever it ends, unless that set was cancelled.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.utils.ThemeUtils;

public class TypingIndicatorViewHolder extends BaseChatViewHolder {
    public View typingCircle1, typingCircle2, typingCircle3;
    public TextView typingText;
    /**
     * Holds the loop bound to this holder; it is replaced on each bindMessage and is null until
     * the first one.
     */
    public AnimatorSet animatorSet;
    public TypingIndicatorViewHolder(@NonNull View itemView, ViewGroup messageParent) {
        super(itemView);
        setMessageParent(messageParent);
        typingCircle1 = itemView.findViewById(IdRes.siq_typing_circle1);
        typingCircle2 = itemView.findViewById(IdRes.siq_typing_circle2);
        typingCircle3 = itemView.findViewById(IdRes.siq_typing_circle3);
        // One GradientDrawable instance backs all three dots; the pulse scales the views, not the
        // drawable, so sharing it does not tie their sizes together.
        GradientDrawable circle = ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getAttrColor(typingCircle1.getContext(), android.R.attr.textColorTertiary));
        typingCircle1.setBackground(circle);
        typingCircle2.setBackground(circle);
        typingCircle3.setBackground(circle);
        int alignment = ThemeUtils.getMessageAlignment(typingCircle1.getContext());
        if(alignment == 1){
            typingText = itemView.findViewById(IdRes.siq_typing_text);
            String typingMessage = getContext().getResources().getString(StringRes.livechat_message_typingindicator);
            // The first character is upper-cased and the rest kept, which expects a non-empty
            // string; typingText stays null for any other alignment.
            String modifiedText = typingMessage.substring(0,1).toUpperCase() + typingMessage.substring(1);
            typingText.setText(modifiedText);
        }
    }

    @Override
    public void bindMessage(SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);
        // The previous loop is cancelled before a new set replaces it, so a rebind does not leave
        // an old loop restarting on the same dots.
        if(animatorSet != null && animatorSet.isRunning()) {
            cancelAnimations();
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(typingCircle1, "scaleX", 1.0f, 1.6f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(typingCircle1, "scaleY", 1.0f, 1.6f, 1.0f);
        AnimatorSet animation1 = new AnimatorSet();
        animation1.playTogether(scaleX, scaleY);

        scaleX = ObjectAnimator.ofFloat(typingCircle2, "scaleX", 1.0f, 1.6f, 1.0f);
        scaleY = ObjectAnimator.ofFloat(typingCircle2, "scaleY", 1.0f, 1.6f, 1.0f);
        AnimatorSet animation2 = new AnimatorSet();
        animation2.playTogether(scaleX, scaleY);
        // Start delays of 0, 250 and 500ms stagger the pulses. The 500ms duration set on the outer
        // set applies to each child, so dot 1 pulses from 0 to 500ms, dot 2 from 250 to 750ms and
        // dot 3 from 500 to 1000ms, and the loop restarts at about 1000ms.
        animation2.setStartDelay(250);

        scaleX = ObjectAnimator.ofFloat(typingCircle3, "scaleX", 1.0f, 1.6f, 1.0f);
        scaleY = ObjectAnimator.ofFloat(typingCircle3, "scaleY", 1.0f, 1.6f, 1.0f);
        AnimatorSet animation3 = new AnimatorSet();
        animation3.playTogether(scaleX, scaleY);
        animation3.setStartDelay(500);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animation1, animation2, animation3);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(500);

        animatorSet.addListener(new Animator.AnimatorListener() {
            // Android calls onAnimationEnd after onAnimationCancel, so this per-set flag is what
            // stops a cancelled set from restarting itself.
            private boolean cancelled;

            @Override
            public void onAnimationStart(@NonNull Animator animator) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animator) {
                // Restart to keep the indicator looping, until it is cancelled
                if (!cancelled) {
                    animator.start();
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {

            }
        });
        animatorSet.start();
    }

    /**
     * Cancels the loop and returns all three dots to normal scale, since a cancel can stop them
     * mid-pulse; it expects animatorSet to hold a set from an earlier bind.
     */
    public void cancelAnimations() {
        animatorSet.cancel();
        typingCircle1.setScaleX(1.0f);
        typingCircle1.setScaleY(1.0f);
        typingCircle2.setScaleX(1.0f);
        typingCircle2.setScaleY(1.0f);
        typingCircle3.setScaleX(1.0f);
        typingCircle3.setScaleY(1.0f);
    }
}
