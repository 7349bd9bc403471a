/*
 * Works out which actions (reply, edit, copy, delete, retry) apply to one chat message, shows them
 * as rows in a bottom sheet and passes the tapped row to the listener. The caller sets chat and
 * message and then calls showOperations. That method builds the row list on a background
 * coroutine, then moves to the main thread to give the list to the shared adapter and show the
 * sheet. When Copy is the only qualifying row, the text is copied at once and the sheet is not
 * shown. The view binding exists only between onCreateView and onDestroyView.
 */
package com.zoho.livechat.android.modules.messages.ui.bottomsheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.livechat.android.ColorRes
import com.zoho.livechat.android.DrawableIds
import com.zoho.livechat.android.LayoutIds
import com.zoho.livechat.android.StringRes
import com.zoho.livechat.android.StyleRes
import com.zoho.livechat.android.coroutines.AppCoroutineScopes
import com.zoho.livechat.android.databinding.ItemMessageOperationBinding
import com.zoho.livechat.android.databinding.MessageOperationBottomSheetBinding
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ThemeUtils
import com.zoho.salesiqembed.ktx.dpToPx
import com.zoho.salesiqembed.ktx.getTintedDrawable
import com.zoho.salesiqembed.ktx.isNotNullOrEmpty
import com.zoho.salesiqembed.ktx.setDrawableTint
import com.zoho.salesiqembed.ktx.setRoundedBackground
import com.zoho.salesiqembed.ktx.setRoundedStroke
import com.zoho.salesiqembed.ktx.toBooleanOrFalse
import com.zoho.salesiqembed.ktx.toIntOrZero
import com.zoho.salesiqembed.ktx.toLongOrZero
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MessageOperationBottomSheet(private var listener: (MessageOperationData) -> Unit) : BottomSheetDialogFragment()
{
	/**
	 * Assigned in onCreateView and set back to null in onDestroyView, so it is null whenever no
	 * view exists.
	 */
	var binding: MessageOperationBottomSheetBinding? = null
	/**
	 * Both chat and message must be set before showOperations is called; if either is null, that
	 * call does nothing.
	 */
	var chat: SalesIQChat? = null
	var message: Message? = null
	/**
	 * Lazy, so the one adapter filled by showOperations is the same one attached to the
	 * RecyclerView in onCreateView.
	 */
	private val adapter by lazy { MessageOperationAdapter() }

	/**
	 * The companion templates carry no message; each use copies a template with the current
	 * message attached.
	 */
	data class MessageOperationData(val messageAction: MessageAction, val imageResourceId: Int, val messageOperationStringResourceId: Int, val message: Message? = null){
		companion object
		{
			val copy by lazy {
				MessageOperationData(MessageAction.Copy, DrawableIds.ic_salesiq_copy, StringRes.livechat_message_status_copy)
			}
			val delete by lazy {
				MessageOperationData(MessageAction.Delete, DrawableIds.ic_salesiq_delete, StringRes.livechat_message_status_delete)
			}
			val edit by lazy {
				MessageOperationData(MessageAction.Edit, DrawableIds.ic_salesiq_edit, StringRes.mobilisten_message_status_edit)
			}
			val reply by lazy {
				MessageOperationData(MessageAction.Reply, DrawableIds.ic_salesiq_reply, StringRes.mobilisten_message_status_reply)
			}
			val retry by lazy {
				MessageOperationData(MessageAction.Retry, DrawableIds.salesiq_ic_resend, StringRes.livechat_message_status_resend)
			}
		}
	}

	inner class MessageOperationAdapter : RecyclerView.Adapter<MessageOperationAdapter.MessageOperationViewHolder>()
	{
		/**
		 * Assigning a new list redraws every row; changing the existing list in place does not
		 * notify the adapter.
		 */
		var items: ArrayList<MessageOperationData> = ArrayList()
			set(value)
			{
				field = value; notifyDataSetChanged()
			}

		override fun getItemCount(): Int
		{
			return items.size
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageOperationViewHolder
		{
			val root = LayoutInflater.from(parent.context).inflate(LayoutIds.item_message_operation, parent, false).apply {
				clipToOutline = true
			}
			val binding = ItemMessageOperationBinding.bind(root)

			return MessageOperationViewHolder(binding)
		}

		override fun onBindViewHolder(holder: MessageOperationViewHolder, position: Int)
		{
			bindItem(holder, position)
		}

		private fun bindItem(holder: MessageOperationViewHolder, position: Int)
		{
			val item = items[position]
			val binding = holder.binding

			with(binding){
				title.setText(getString(item.messageOperationStringResourceId))
				icon.setImageDrawable(binding.root.context.getTintedDrawable(item.imageResourceId, ColorRes.siq_text_secondary_color))
				// Holders are recycled, so the else branch resets the title colour that an earlier
				// Delete row may have left red.
				if(item.messageAction == MessageAction.Delete){
					val color = ThemeUtils.getColor(context, ColorRes.siq_chillie_red)
					title.setTextColor(color)
					icon.drawable.setDrawableTint(color)
				} else {
					title.setTextColor(ThemeUtils.getColor(binding.root.context, ColorRes.siq_text_primary_color))
				}
			}
		}

		inner class MessageOperationViewHolder(val binding: ItemMessageOperationBinding): RecyclerView.ViewHolder(binding.root)
		{
			init
			{
				binding.root.setOnClickListener {
					// Attaches the sheet's message as it is at click time, which may differ from
					// the one attached when the list was built.
					listener(items[bindingAdapterPosition].copy(message = message))
					// Dismisses only while the fragment is attached.
					if (isAdded) dismiss()
				}
			}
		}
	}

	fun showOperations(fragmentManager: FragmentManager, tag: String?, canEdit: Boolean, canDelete: Boolean, canReply: Boolean)
	{
		val backgroundCoroutineScope = AppCoroutineScopes.backgroundScope()
		backgroundCoroutineScope.launch {
			// Builds the list only when the sheet is not already added and both chat and message
			// are set; otherwise the call has no effect.
			if(!isAdded && chat != null && message != null)
			{
				// A local non-null snapshot, so the checks below all see the same message even if
				// the field is reassigned.
				val message = message ?: return@launch
				val items = arrayListOf<MessageOperationData>()
				// A null chat or bot flag is treated as false, so API actions are then withheld.
				val isNotBotAttender = chat?.isBotAttender()?.not().toBooleanOrFalse()
				// Requires the message to be newer than the chat's last initiation time and to be
				// sent by this visitor. For example, with an initiation time of 1000 and a server
				// time of 1500 the first check passes. A missing time counts as 0.
				val isMessageEditable = chat?.chatLastInitiatedTime.toLongOrZero() < message.serverTime && message.sender != null && message.sender == LiveChatUtil.getAnnonID()
				// Reply, and the API path for Edit and Delete, all need chat status 2, a non-empty
				// unique ID and an attender that is not a bot.
				val canPerformAPIOperations = chat?.status == 2 && message.uniqueID.isNotNullOrEmpty() && isNotBotAttender

				// Rows are added while walking the enum entries, so they appear in enum
				// declaration order.
				MessageAction.entries.forEach { action ->
					when (action) {

						MessageAction.Reply -> {
							if(canPerformAPIOperations && canReply && message.isDeleted() != true)
							{
								items.add(MessageOperationData.reply.copy(message = message))
							}
						}

						MessageAction.Edit -> {
							if(canPerformAPIOperations && canEdit && isMessageEditable && message.messageType.isEditable() && message.isDeleted() != true){
								items.add(MessageOperationData.edit.copy(message = message))
							}
						}

						MessageAction.Copy -> {
							// Copy does not depend on chat status; any text content or a comment
							// is enough.
							if(message.content.isNotNullOrEmpty() || message.hasComment){
								items.add(MessageOperationData.copy.copy(message = message))
							}
						}

						MessageAction.Delete -> {
							// A message with Failure status gets Delete even when every API
							// condition fails.
							if ((canPerformAPIOperations && canDelete && isMessageEditable && message.messageType.isDeletable() && message.isDeleted() != true) || message.status == Message.Status.Failure)
							{
								val extras = message.extras
								// A chained message with two or more IDs gets the "delete all"
								// label. One ID, or null IDs (counted as 0), gets the single
								// label.
								val stringResource = if (message.isChainedMessage() && extras?.chainedMessageIds?.size.toIntOrZero() > 1) StringRes.mobilisten_message_delete_all else StringRes.livechat_message_status_delete
								items.add(MessageOperationData.delete.copy(messageOperationStringResourceId = stringResource, message = message))
							}
						}

						MessageAction.Retry -> {
							val status = message.status
							if(status != null && Message.Status.isRetryable(status)){
								// Retry is left out entirely when the chat status is 4 or 3.
								if(chat?.status == 4){
									return@forEach
								} else if(chat?.status == 3){
									return@forEach
								}
								val extras = message.extras
								val stringResource = if (message.isChainedMessage() && extras?.chainedMessageIds?.size.toIntOrZero() > 1) StringRes.mobilisten_message_resend_all else StringRes.livechat_message_status_resend
								items.add(MessageOperationData.retry.copy(messageOperationStringResourceId = stringResource, message = message))
							}
						}

						else ->
						{

						}
					}
				}
				// The adapter update and showNow must run on the main thread.
				withContext(Dispatchers.Main){
					adapter.items = items
					if (items.isNotEmpty())
					{
						// With only a Copy row, the sheet is skipped and the content is copied
						// directly, falling back to the comment. Nothing is copied if both are
						// null.
						if (items.size == 1 && items.first().messageAction == MessageAction.Copy)
						{
							val content = message.content ?: message.comment
							if (content != null)
							{
								LiveChatUtil.copyText(content)
							}
						}
						// Checked again here, where it is shown: a run started before this one may
						// have shown the sheet since. It is added at once, so the next run sees it.
						else if (!isAdded)
						{
							showNow(fragmentManager, tag)
						}
					}
				}
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		// Set in onCreate so the style applies when the dialog is built.
		setStyle(STYLE_NORMAL, StyleRes.BottomSheetDialogStyle)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View
	{
		binding = MessageOperationBottomSheetBinding.bind(inflater.inflate(LayoutIds.message_operation_bottom_sheet, container, false))
		val binding = binding ?: return View(context)

		with(binding){
			with(recyclerView){
				adapter = this@MessageOperationBottomSheet.adapter
				layoutManager = LinearLayoutManager(root.context)
			}
			sheetContainer.setRoundedStroke(4.dpToPx(), ThemeUtils.getColor(context, ColorRes.siq_outline_grey))
			val radius = 28.dpToPx()
			root.setRoundedBackground(floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f), null, ThemeUtils.getColor(root.context, ColorRes.siq_bottom_sheet_background))
		}

		return binding.root
	}

	override fun onDestroyView()
	{
		super.onDestroyView()
		// The fragment can outlive its view, so the binding is dropped to stop it holding on to
		// destroyed views.
		binding = null
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)
		// Set here because the dialog and its window exist by the time the view is created.
		dialog?.window?.setWindowAnimations(StyleRes.MessageActionsBottomSheetAnimation)
	}
}
