/*
 * Stores a chat's draft in the repository's memory, replacing any earlier draft for that chat id.
 */
package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.conversations.data.ConversationsDataRepository

class SaveDraftMessageUseCase(private val repository: ConversationsDataRepository) {

    fun execute(chatId: String, draft: String) = repository.saveDraft(chatId, draft)
}
