/*
 * Passes the conversation key and the message's unique id to the repository's read call and
 * returns its result.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository

/** Tells the server that the visitor read the message. */
class ReadMessageUseCase(private val repository: MessagesRepository) {

    suspend fun execute(acknowledgementKey: String, uniqueId: String) = repository.read(acknowledgementKey, uniqueId)
}
