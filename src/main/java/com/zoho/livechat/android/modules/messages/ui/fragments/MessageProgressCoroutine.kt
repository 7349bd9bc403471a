/*
 * Pushes each MessageProgress into the message list. The row is found by message ID and, if it is
 * shown, rebound with a partial Progress payload.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer

internal suspend fun invokeForProgress(
    progressList: List<MessageProgress>,
    fragment: ChatMessagesFragment,
) {
    progressList.forEach { p ->
        val pos = fragment.getMessageRenderer()?.positionOf(p.messageId) ?: -1
        // A missing renderer and an unknown ID both yield -1, so the row is skipped.
        if (pos != -1) {
            fragment.getMessageRenderer()?.notifyItemChanged(
                pos,
                mutableListOf<Any>(MessageRenderer.ItemType.Progress, p.messageId, p.progress)
            )
        }
    }
}
