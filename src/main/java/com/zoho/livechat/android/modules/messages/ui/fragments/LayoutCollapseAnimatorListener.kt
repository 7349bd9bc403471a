/*
 * Animator listener that finishes a collapse animation on a message layout. When the animation
 * ends, it lets the layout size itself again and tells the fragment the collapse is done for this
 * message and view holder. For the item at position 0 it also clears composer focus. Start, cancel
 * and repeat do nothing.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.animation.Animator
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.ChatViewHolder

internal class LayoutCollapseAnimatorListener(
    private val layout: ConstraintLayout,
    private val position: Int,
    private val fragment: ChatMessagesFragment,
    private val message: Message,
    private val visibilityHolder: ChatViewHolder,
) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
        /* no-op */
    }

    override fun onAnimationEnd(animator: Animator) {
        // WRAP_CONTENT restores the natural height after the animator set fixed heights.
        layout.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Setting the height field directly does not trigger a new layout by itself.
        layout.requestLayout()
        ChatMessagesFragment.onCollapseFinished(message, visibilityHolder)
        if (position == 0) {
            fragment.clearComposerFocus()
        }
    }

    override fun onAnimationCancel(animator: Animator) {
        /* no-op */
    }

    override fun onAnimationRepeat(animator: Animator) {
        /* no-op */
    }
}
