/*
 * Shows the feedback dialog for the message's attachment rating, only when a rating exists and the
 * view model reports that feedback has not expired.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil

internal class ShowFeedbackTask(
        private val message: Message,
        private val fragment: ChatMessagesFragment
) {
    suspend operator fun invoke() {
        // A missing attachment or rating ends the task early.
        val ratingValue = message.attachment?.rating ?: return
        if (!fragment.viewModel.isFeedbackExpired()) {
            LiveChatUtil.showFeedbackDialog(fragment.view?.context, fragment.getCurrentChat(), ratingValue.toInt())
        }
    }
}
