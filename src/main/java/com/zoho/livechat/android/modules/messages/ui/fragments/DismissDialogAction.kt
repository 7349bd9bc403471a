/*
 * No-argument action, usable as a () -> Unit, that hides the soft keyboard for the given EditText
 * and then dismisses the given dialog.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.zoho.livechat.android.utils.LiveChatUtil

internal class DismissDialogAction(
        private val editText: EditText,
        private val dialog: AlertDialog
) : Function0<Unit> {
    override fun invoke() {
        LiveChatUtil.hideKeyboard(editText)
        dialog.dismiss()
    }
}
