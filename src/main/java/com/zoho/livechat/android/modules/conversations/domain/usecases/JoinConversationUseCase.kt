/*
 * Passes the acknowledgement key to the repository's join as the conversation id in the path, and
 * the chat id in the body.
 */
package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.conversations.data.ConversationsDataRepository

class JoinConversationUseCase(private val repository: ConversationsDataRepository) {

    suspend fun execute(acknowledgementKey: String, chatId: String?) = repository.join(acknowledgementKey, chatId)
}
