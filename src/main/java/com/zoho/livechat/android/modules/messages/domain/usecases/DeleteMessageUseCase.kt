/*
 * Removes messages by unique id or by type, either locally or after a delete on the server. The
 * unique-id paths first ask the repository which chats hold that id, since one message can sit in
 * several chats, and then remove it from each of them.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

class DeleteMessageUseCase(private val repository: MessagesRepository) {

    /** Removes the message of that unique id from the chats that hold it; a preview only from view. */
    fun execute(acknowledgementKey: String, uniqueId: String, isPreview: Boolean) =
        repository.chatIdsOf(uniqueId).forEach { chatId -> repository.remove(chatId) { it.uniqueID == uniqueId } }

    /** Removes the chat's messages of that type. */
    fun execute(chatId: String, messageType: Message.MessageType) =
        repository.remove(chatId) { it.messageType == messageType }

    /** Deletes the message on the server, then here. */
    suspend fun deleteFromRemote(acknowledgementKey: String, uniqueId: String): ApiResult<Any?> {
        // Collected before the server call, so the same chats are cleared once the delete
        // succeeds.
        val chats = repository.chatIdsOf(uniqueId)
        // Takes the conversation id of the first stored copy that has one; if no copy has one, the
        // acknowledgement key is used as the conversation id.
        val conversationId = chats.firstNotNullOfOrNull { repository.findMessage(it, uniqueId)?.conversationId } ?: acknowledgementKey
        // On failure the local copies are kept and the server's result is returned unchanged.
        return repository.deleteRemote(conversationId, uniqueId).also { result ->
            if (result.isSuccess) chats.forEach { id -> repository.remove(id) { it.uniqueID == uniqueId } }
        }
    }
}
