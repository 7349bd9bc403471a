/*
 * Builds a job key from the chat id and message uid, cancels the send job held under it if one is
 * running, then marks the stored message failed whether or not a job was found.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatGlobals

/** Stops the message's send job; the message shows as failed. */
class CancelMessageTransferUseCase(private val repository: MessagesRepository) {

    fun execute(chatId: String, messageUid: String) {
        // For chat c1 and uid m9 the key is c1_m9; remove yields null when no job is held, so only
        // the status update runs.
        LiveChatGlobals.sendJobs.remove("${chatId}_$messageUid")?.cancel()
        repository.update(chatId, messageUid) { it.copy(status = Message.Status.Failure) }
    }
}
