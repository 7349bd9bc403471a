/*
 * Shows a message with an inline button that asks for the pre-chat form through
 * CardActionListener.onFormClick. bindMessage renders the message content and sets the button
 * label from a string resource. The button is shown only for the last message whose meta has
 * hideInput set and whose chat status is 1, 5, 6 or 7. In any other case the button is removed
 * from the layout.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.utils.ThemeUtils;
import com.zoho.salesiqembed.ktx.ViewExtensions;

public class PreChatFormViewHolder extends BaseChatViewHolder {

    public TextView logButton;
    public CardActionListener listener;

    public PreChatFormViewHolder(View itemView, ConstraintLayout layout, CardActionListener listener) {
        super(itemView);
        super.setMessageParent(layout);
        this.listener = listener;
        logButton = itemView.findViewById(IdRes.siq_log_button);
        logButton.setTypeface(ChatConfig.getMediumTypeface());
        float radius = BaseChatViewHolder.getCornerRadius();
        // Eight radius values: the first four are zero and the last four take the shared corner
        // radius from BaseChatViewHolder.
        float[] corners = {0f, 0f, 0f, 0f, radius, radius, radius, radius};
        ViewExtensions.setRoundedBackground(logButton, corners, null, ThemeUtils.getColor(logButton.getContext(), ColorRes.siq_chat_log_buttonlayout_background_color));
    }

    /**
     * Does nothing when no listener was given; the clicked view is not used.
     */
    public final void onButtonClick(View view) {
        if(listener != null) {
            listener.onFormClick();
        }
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);

        MessageRenderer.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned());
        logButton.setText(StringRes.livechat_messages_prechatform_inline_button);
        // Boolean.TRUE.equals treats a null hideInput as false. The status checks are reached only
        // when the earlier conditions hold, and chat is not null-checked, so chat must be non-null
        // for a last message with hideInput set.
        if (message.isLastMessage() && message.getMeta() != null && Boolean.TRUE.equals(message.getMeta().getHideInput())
                && (chat.getStatus() == 1 || chat.getStatus() == 7
                || chat.getStatus() == 6 || chat.getStatus() == 5)) {
            logButton.setVisibility(View.VISIBLE);
            logButton.setOnClickListener(view -> onButtonClick(view));
        } else {
            logButton.setVisibility(View.GONE);
        }
    }
}
