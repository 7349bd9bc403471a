/*
 * Shows a system info line in the chat: bindInfoMessage formats the message's info entry together
 * with the chat status through MessageInfoFormatter and puts the resulting spannable into
 * infoText.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessageInfoFormatter;
import com.zoho.livechat.android.R;

public class InfoMessageViewHolder extends BaseChatViewHolder {

	public TextView infoText;


	public InfoMessageViewHolder(View view) {
		super(view);
		infoText = view.findViewById(R.id.siq_info_msg);
		// LinkMovementMethod lets links inside the formatted spannable respond to taps.
		infoText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	public void bindInfoMessage(SalesIQChat visitorChat, Message message) {
		// Clearing first means a recycled holder shows nothing when the info entry or the chat is
		// null, or when formatting returns null.
		infoText.setText(null);
		Message.InfoMessage infoMessage = message.getInfoMessage();
		if (infoMessage != null && visitorChat != null) {
			Spannable formatted = MessageInfoFormatter.Companion.formatInfoMessage(infoText.getContext(), visitorChat.getStatus(), infoMessage, true);
			if (formatted != null) {
				infoText.setText(formatted);
			}
		}
	}

}
