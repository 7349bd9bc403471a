/*
 * Handles FileUploader outcomes for the chat screen. On success it fetches and reports the opened
 * chat, on failure it runs the error task and shows a send error, and on completion it clears the
 * chat-opening-in-progress flag.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.api.TranscriptEmailCallback
import kotlinx.coroutines.launch

internal class FileUploadCallback(private val fragment: ChatMessagesFragment) : TranscriptEmailCallback {
    override fun onSuccess() {
        fragment.lifecycleScope.launch {
            ChatOpenedFetcher(fragment)()
        }
    }

    override fun onError(message: String?, code: Int, json: String?) {
        val chat = fragment.currentChat()
        // The error task runs only when the current chat has a conversation id, but the send error
        // is shown in every case.
        if (chat?.convID != null) {
            fragment.lifecycleScope.launch {
                StartChatErrorTask(fragment, code, json)()
            }
        }
        fragment.showSendError(
            message = message,
            code = code
        )
    }

    override fun onComplete() {
        fragment.viewModel.isChatOpeningApiInProgress = false
    }
}
