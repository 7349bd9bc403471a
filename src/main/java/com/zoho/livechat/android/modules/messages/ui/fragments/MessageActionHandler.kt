/*
 * Handles an action picked from the message operation sheet. Reply and edit go back to the
 * fragment, and delete asks for confirmation first. Copy copies the message text and retry passes
 * the message to the fragment. Any other action is only logged. For delete, the conversation id
 * and the message status decide whether the message is removed locally through deleteMessage or on
 * the server through deleteMessageFromRemote.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface
import com.zoho.livechat.android.ColorRes
import com.zoho.livechat.android.StringRes
import com.zoho.livechat.android.modules.common.ui.dialogs.DialogUtils
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageOperationBottomSheet.MessageOperationData
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ThemeUtils
import com.zoho.salesiqembed.ktx.isNotNullOrEmpty

internal class MessageActionHandler(
    private val fragment: ChatMessagesFragment
) : (MessageOperationData) -> Unit{
    override fun invoke(data: MessageOperationData) {
        when(data.messageAction) {
            MessageAction.Reply, MessageAction.Edit -> {
                fragment.applyMessageOperation(data)
            }
            MessageAction.Delete -> {
                // No dialog is built while the fragment has no activity, so requireActivity below
                // does not throw here.
                fragment.activity?.let {
                    DialogUtils.buildDialog(
                        context = fragment.requireActivity(),
                        title = fragment.getString(
                            StringRes.mobilisten_delete_message_alert_dialog_title
                        ),
                        message = fragment.getString(
                            if(data.message?.uniqueID.isNotNullOrEmpty()) {
                                // A non-empty uniqueID selects the general wording, and a null or
                                // empty one selects the local-message wording.
                                StringRes.mobilisten_delete_message_alert_dialog_message
                            } else {
                                StringRes.mobilisten_delete_local_message_alert_dialog_message
                            }
                        ),
                        positiveButtonText = fragment.getString(
                            StringRes.mobilisten_delete_message_alert_dialog_positive_button
                        ),
                        positiveButtonTextColor = ThemeUtils.getColor(
                            context = fragment.activity,
                            color = ColorRes.siq_chillie_red
                        ),
                        positiveButtonClickListener = { dialogInterface: DialogInterface, _: Int ->
                            dialogInterface.dismiss()

                            data.message?.conversationId?.let { conversationId ->
                                data.message.also {
                                    // A failed message is removed with deleteMessage and true as
                                    // the third argument, even when it has a conversation id. Any
                                    // other message with a conversation id is deleted remotely by
                                    // its uniqueID.
                                    if (it.status == Message.Status.Failure) {
                                        fragment.viewModel.deleteMessage(data.message.chatId, data.message.id, true)
                                    } else {
                                        fragment.viewModel.deleteMessageFromRemote(conversationId, data.message.uniqueID)
                                    }
                                }
                            } ?: run {
                                // Without a conversation id, the message is deleted by chatId and
                                // id, and a null message leads to no call.
                                data.message?.also {
                                    fragment.viewModel.deleteMessage(data.message.chatId, data.message.id)
                                }
                            }
                        },
                        negativeButtonText = fragment.getString(
                            StringRes.mobilisten_delete_message_alert_dialog_negative_button
                        ),
                        negativeButtonClickListener = { dialogInterface, _ ->
                            dialogInterface.dismiss()
                        },
                        isCancelable = true
                    )
                }
            }
            MessageAction.Copy -> {
                // The content is used when present and the comment otherwise; if both are null,
                // nothing is copied.
                val text = data.message?.content ?: data.message?.comment
                if(text != null) {
                    LiveChatUtil.copyText(text)
                }
            }
            MessageAction.Retry -> {
                // Retry does nothing when the operation carries no message.
                data.message?.also {
                    fragment.retryMessage(data.message)
                }
            }
            else -> {
                // Other actions only add a log entry and change no state.
                LiveChatUtil.log("Unhandled message action: ${data.messageAction}")
            }
        }
    }
}
