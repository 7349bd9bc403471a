/*
 * Starts a reply to the given message. It stores the message's uniqueID in the view model's
 * replyMessageUId, then applies the reply operation template with the message attached. A null
 * message does nothing.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageOperationBottomSheet.MessageOperationData

internal class ReplyHandler(private val fragment: ChatMessagesFragment) : (Message?) -> Unit {
    override fun invoke(message: Message?) {
        message?.also {
            fragment.viewModel.replyMessageUId.value = message.uniqueID
            fragment.applyMessageOperation(
                data = MessageOperationData.reply.copy(
                    message = message
                )
            )
        }
    }
}
