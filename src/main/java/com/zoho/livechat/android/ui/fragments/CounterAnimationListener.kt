package com.zoho.livechat.android.ui.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Listener for counter animation to show/hide icons and counter text.
 */
class CounterAnimationListener(
    private val isLikeCounter: Boolean,
    private val fragment: ArticleFragment,
    private val count: Int
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Only the chosen counter text gets the new count; the other text keeps its value.
        if (isLikeCounter) {
            fragment.likeCountText.text = fragment.numberFormat.format(count)
        } else {
            fragment.dislikeCountText.text = fragment.numberFormat.format(count)
        }
        
        val likeIconFade = ObjectAnimator.ofFloat(fragment.likeIcon, "alpha", 0f)
        likeIconFade.duration = 200
        likeIconFade.interpolator = LinearInterpolator()
        likeIconFade.addListener(HideLikeIconOnEndListener(fragment))
        
        val dislikeIconFade = ObjectAnimator.ofFloat(fragment.dislikeIcon, "alpha", 0f)
        dislikeIconFade.duration = 200
        dislikeIconFade.interpolator = LinearInterpolator()
        dislikeIconFade.addListener(HideDislikeIconOnEndListener(fragment))
        
        val counterFade = ObjectAnimator.ofFloat(fragment.counterView, "alpha", 1f)
        counterFade.duration = 200
        counterFade.interpolator = LinearInterpolator()
        counterFade.addListener(ShowViewOnStartListener(fragment))
        
        val animatorSet = AnimatorSet()
        // All three 200 ms fades start together after a 1000 ms delay, so the swap finishes about
        // 1200 ms after this listener runs.
        animatorSet.play(likeIconFade).with(dislikeIconFade).with(counterFade).after(1000)
        animatorSet.start()
    }
    
    /**
     * The icons are set to GONE only after their fade to 0 completes, so they never vanish
     * abruptly mid-fade.
     */
    class HideLikeIconOnEndListener(private val fragment: ArticleFragment) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            fragment.likeIcon.visibility = View.GONE
        }
    }
    
    class HideDislikeIconOnEndListener(private val fragment: ArticleFragment) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            fragment.dislikeIcon.visibility = View.GONE
        }
    }
    
    /**
     * The counter is made visible at alpha 0 when its fade starts, so it rises from fully
     * transparent.
     */
    class ShowViewOnStartListener(private val fragment: ArticleFragment) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
            fragment.counterView.visibility = View.VISIBLE
            fragment.counterView.alpha = 0f
        }
    }
}
