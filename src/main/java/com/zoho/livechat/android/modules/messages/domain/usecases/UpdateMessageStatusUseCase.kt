/*
 * Sets the status of one stored message, found by chat id and message uid, by copying it through
 * the repository's update.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

class UpdateMessageStatusUseCase(private val repository: MessagesRepository) {

    fun execute(chatId: String, messageUid: String, status: Message.Status) =
        repository.update(chatId, messageUid) { it.copy(status = status) }
}
