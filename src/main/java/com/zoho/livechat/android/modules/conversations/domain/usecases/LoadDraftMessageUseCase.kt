/*
 * Thin pass-through to ConversationsDataRepository.draft, so drafts stored there through
 * SaveDraftMessageUseCase are read back here.
 */
package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.conversations.data.ConversationsDataRepository

class LoadDraftMessageUseCase(private val repository: ConversationsDataRepository) {

    /** The chat's draft, if one was saved. */
    fun execute(chatId: String): String? = repository.draft(chatId)
}
