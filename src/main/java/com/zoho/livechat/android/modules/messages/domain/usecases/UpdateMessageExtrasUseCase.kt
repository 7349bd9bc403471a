/*
 * Replaces the whole extras object of one stored message through the repository's copy-based
 * update, so any field the new extras leave null, such as progress, is cleared.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

class UpdateMessageExtrasUseCase(private val repository: MessagesRepository) {

    fun execute(chatId: String, messageUid: String, extras: Message.Extras) =
        repository.update(chatId, messageUid) { it.copy(extras = extras) }
}
