package com.zoho.livechat.android.ui.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.ImageView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/**
 * Listener to hide one view and bounce the other.
 */
class HideAndBounceListener(
    private val viewToHide: ImageView,
    private val viewToBounce: ImageView
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // This runs once the watched animation ends, so the hidden view is gone before the spring
        // on the bounced view starts; the spring settles at 0.
        viewToHide.visibility = View.GONE
        val spring = SpringAnimation(viewToBounce, DynamicAnimation.TRANSLATION_Y, 0f)
        val springForce = SpringForce()
        springForce.setDampingRatio(0.5f)
        springForce.setStiffness(1500f)
        springForce.setFinalPosition(0f)
        spring.setSpring(springForce)
        spring.start()
    }
}
