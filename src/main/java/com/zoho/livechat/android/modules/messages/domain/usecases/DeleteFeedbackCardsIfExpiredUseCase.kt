/*
 * Asks the feedback-expiry check for a verdict on the chat and, only when it is definitely true,
 * removes every feedback-type message from that chat.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** Removes the chat's feedback cards once its feedback can no longer be given. */
class DeleteFeedbackCardsIfExpiredUseCase(private val repository: MessagesRepository) {

    fun execute(chatId: String, checkStatus: Boolean) {
        // A missing result, a null verdict or false all leave the cards in place, because the test
        // is == true.
        if (IsFeedbackExpiredUseCase(repository).execute().data?.invoke(checkStatus, chatId) == true) {
            repository.remove(chatId) { it.messageType == Message.MessageType.Feedback }
        }
    }
}
