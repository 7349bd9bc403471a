/*
 * Saves a batch of messages through the repository; both entry points end in the same save call,
 * so callers may use either one.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

class AddMessagesUseCase(private val repository: MessagesRepository) {

    fun execute(messages: List<Message>) = repository.save(messages)

    operator fun invoke(messages: List<Message>, shouldScroll: Boolean) = execute(messages)
}
