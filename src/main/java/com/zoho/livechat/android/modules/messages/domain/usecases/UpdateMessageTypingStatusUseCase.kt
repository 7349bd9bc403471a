/*
 * Flags or unflags a stored message as typing; when the flag is left out it defaults to false,
 * which clears the typing state.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository

/** Shows a message as being typed, or as itself again. */
class UpdateMessageTypingStatusUseCase(private val repository: MessagesRepository) {

    operator fun invoke(messageId: String, chatId: String, isTyping: Boolean = false) =
        repository.update(chatId, messageId) { it.copy(isTyping = isTyping) }
}
