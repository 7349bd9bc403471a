/*
 * Resolves the chat on the IO dispatcher, and if it is unavailable, hides the keyboard and shows a
 * dialog that finishes the hosting activity. It must run inside a coroutine because the lookup
 * suspends.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.StringRes
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.isUnavailable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ConversationUnavailableDialog(
    private val fragment: ChatMessagesFragment
) {
    suspend operator fun invoke() {
        val chat = withContext(Dispatchers.IO) {
            ChatResolver(fragment)()
        }

        if (chat.isUnavailable) {
            val message = fragment.getString(StringRes.mobilisten_conversation_unavailable)
            val positiveButtonText = fragment.getString(StringRes.mobilisten_common_okay)
            // Hiding the keyboard needs a view, so this step is skipped while the fragment has
            // none.
            if (fragment.view.isNotNull()) {
                LiveChatUtil.hideKeyboard(fragment.view)
            }

            fragment.showConversationUnavailableDialog(
                message,
                positiveButtonText,
                { _, _ ->
                    fragment.activity?.finish()
                },
                {
                    // The no-argument callback finishes the activity as well, so both of the
                    // dialog's callbacks close the screen.
                    fragment.activity?.finish()
                }
            )
        }
    }
}
