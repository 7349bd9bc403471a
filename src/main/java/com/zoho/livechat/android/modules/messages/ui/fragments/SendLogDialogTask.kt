/*
 * Shows a RequestLogDialog filled with the given list; the positive button asks the view model to
 * send that list, then closes the dialog, while the negative button only closes it.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface

import com.zoho.livechat.android.config.ChatState
import com.zoho.livechat.android.ui.RequestLogDialog
import com.zoho.salesiqembed.ktx.isValid

internal class SendLogDialogTask(
        private val fragment: ChatMessagesFragment,
        private val list: ArrayList<Any>
) {
    operator fun invoke() {
        val logDialog = RequestLogDialog(
            fragment.activity,
            DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
                    DialogInterface.BUTTON_POSITIVE -> {
                        // Sends only when the current chat has a valid visitorid and chid;
                        // otherwise the dialog still closes without sending.
                        if (fragment.getCurrentChat()?.visitorid.isValid() && fragment.getCurrentChat()?.chid.isValid()) {
                            // Entries are sent as their toString() values in a new ArrayList, with
                            // ChatState's current time as a string.
                            fragment.viewModel.sendLog(
                                fragment.getCurrentChat()?.convID,
                                fragment.getCurrentChat()?.chid,
                                ChatState.getCurrentTime().toString(),
                                list.mapTo(ArrayList()) { it.toString() }
                            )
                        }
                        dialog.dismiss()
                    }
                }
            }
        )
        logDialog.setupContent(list)
        logDialog.show()
    }
}
