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
    private val isFirstCounter: Boolean,
    private val fragment: ArticleFragment,
    private val count: Int
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Only the chosen counter text gets the new count; the other text keeps its value.
        if (isFirstCounter) {
            fragment.firstCounterText.text = fragment.numberFormat.format(count)
        } else {
            fragment.secondCounterText.text = fragment.numberFormat.format(count)
        }
        
        val anim1 = ObjectAnimator.ofFloat(fragment.firstIcon, "alpha", 0f)
        anim1.duration = 200
        anim1.interpolator = LinearInterpolator()
        anim1.addListener(HideFirstViewOnEndListener(fragment))
        
        val anim2 = ObjectAnimator.ofFloat(fragment.secondIcon, "alpha", 0f)
        anim2.duration = 200
        anim2.interpolator = LinearInterpolator()
        anim2.addListener(HideSecondViewOnEndListener(fragment))
        
        val anim3 = ObjectAnimator.ofFloat(fragment.counterView, "alpha", 1f)
        anim3.duration = 200
        anim3.interpolator = LinearInterpolator()
        anim3.addListener(ShowViewOnStartListener(fragment))
        
        val animatorSet = AnimatorSet()
        // All three 200 ms fades start together after a 1000 ms delay, so the swap finishes about
        // 1200 ms after this listener runs.
        animatorSet.play(anim1).with(anim2).with(anim3).after(1000)
        animatorSet.start()
    }
    
    /**
     * The icons are set to GONE only after their fade to 0 completes, so they never vanish
     * abruptly mid-fade.
     */
    class HideFirstViewOnEndListener(private val fragment: ArticleFragment) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            fragment.firstIcon.visibility = View.GONE
        }
    }
    
    class HideSecondViewOnEndListener(private val fragment: ArticleFragment) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            fragment.secondIcon.visibility = View.GONE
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
