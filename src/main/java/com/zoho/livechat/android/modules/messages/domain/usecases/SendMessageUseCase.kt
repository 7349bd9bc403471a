/*
 * Sends a visitor message in one of two ways. An edit goes to the server first and changes the
 * stored message only if the server accepts it. Any other message is saved locally before it is
 * sent, so it appears at once, and its status and time are then updated from the result. Callers
 * receive the repository's edit or send result as it is.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import java.io.File
import java.util.UUID

/**
 * Shows the visitor's message in its chat as sending, sends it to the conversation (the
 * acknowledgement key), then shows it as sent, or as failed with the server's error.
 */
class SendMessageUseCase(private val repository: MessagesRepository) {

    suspend fun execute(
        acknowledgementKey: String?,
        chatId: String?,
        visitorId: String?,
        messageUID: String?,
        parentUID: String?,
        message: String?,
        type: Message.MessageType,
        attachment: Message.Attachment?,
        extras: Message.Extras?,
        respondedMessage: Message.RespondedMessage?,
        files: List<File>?,
        isEdit: Boolean,
        isReply: Boolean
    ): ApiResult<Message> {
        // Both ids are needed on either path; without them nothing is stored or sent.
        if (chatId == null || acknowledgementKey == null) return ApiResult.Error(null, "No conversation")
        // An edit changes the message it names (the parent), here once the server took it
        if (isEdit && parentUID != null) {
            return repository.edit(acknowledgementKey, chatId, parentUID, message).also { result ->
                if (result.isSuccess) repository.update(chatId, parentUID) { it.copy(content = message) }
            }
        }
        // Without a uid from the caller a random UUID is used, and this uid becomes the message id
        // that the status update below searches for.
        val uid = messageUID ?: UUID.randomUUID().toString()
        // The local time serves as a provisional serverTime until the server's time replaces it.
        // When no attachment is given, the first file, if any, supplies the name, path and size. A
        // reply copies the stored parent message, or null if that parent is not found.
        val local = Message(
            id = uid, chatId = chatId, conversationId = acknowledgementKey, sender = LiveChatUtil.getAnnonID(),
            content = message, messageType = type, status = Message.Status.Sending, serverTime = System.currentTimeMillis(),
            attachment = attachment ?: files?.firstOrNull()?.let { Message.Attachment(fileName = it.name, filePath = it.path, fileSize = it.length()) }, extras = extras, repliedTo = parentUID?.let { repository.findMessage(chatId, it) },
            respondedMessage = respondedMessage
        )
        // Saved before sending, so the row shows as Sending while the request runs.
        repository.save(listOf(local))
        // The message is sent to the acknowledgement key as its conversation, the same value
        // stored in its conversationId.
        val result = repository.send(acknowledgementKey, local)
        repository.update(chatId, uid) {
            // A successful result must carry data, because it is read with !!; the server's time
            // can move the message among the others, which are ordered by serverTime.
            if (result.isSuccess) it.copy(status = Message.Status.Sent, serverTime = result.data!!.serverTime)
            else it.copy(status = Message.Status.Failure)
        }
        return result
    }
}
