/*
 * Clears the message input, then uploads the message's content for the current chat using its
 * visitor and chat ids, with FileUploadCallback handling the result. viewHolder must be non-null.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.api.FileUploader
import com.zoho.livechat.android.modules.messages.domain.entities.Message

internal class UploadAction(
    private val fragment: ChatMessagesFragment,
    private val message: Message
) : () -> Unit {
    override fun invoke() {
        fragment.setInputText(fragment.viewHolder!!.msgInput, "")
        FileUploader(
            message.content,
            fragment.currentChat()?.visitorid,
            message.id,
            fragment.currentChat()?.chid,
            FileUploadCallback(fragment)
        ).upload()
    }
}
