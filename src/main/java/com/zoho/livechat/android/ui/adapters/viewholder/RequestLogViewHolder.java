/*
 * Shows a fixed request-log information text with a button that forwards taps to
 * CardActionListener.onRequestLogClick. bindMessage does not show the message's own content; it
 * shows a string resource instead. The button is visible only when a chat is present with status
 * 2, and is removed from the layout otherwise.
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

public class RequestLogViewHolder extends BaseChatViewHolder {

    public TextView logButton;
    public CardActionListener listener;

    public RequestLogViewHolder(View itemView, ConstraintLayout layout, CardActionListener listener) {
        super(itemView);
        super.setMessageParent(layout);
        this.listener = listener;
        logButton = itemView.findViewById(IdRes.siq_log_button);
        float radius = BaseChatViewHolder.getCornerRadius();
        // Eight radius values: zero for the first four entries and the shared corner radius for
        // the last four.
        float[] corners = {0f, 0f, 0f, 0f, radius, radius, radius, radius};
        ViewExtensions.setRoundedBackground(logButton, corners, null, ThemeUtils.getColor(logButton.getContext(), ColorRes.siq_chat_log_buttonlayout_background_color));
        logButton.setTypeface(ChatConfig.getMediumTypeface());
    }

    /**
     * Skips the call when no listener was given; the view argument is not used.
     */
    private void onLogButtonClick(View view) {
        if(listener != null) {
            listener.onRequestLogClick();
        }
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);

        MessageRenderer.setMessageText(getMessageTextView(), getContext().getString(StringRes.livechat_requestlog_info), message, isLeftAligned());
        // A null chat is handled here and hides the button, unlike status checks that dereference
        // chat directly.
        if(chat != null && chat.getStatus() == 2) {
            logButton.setVisibility(View.VISIBLE);
            // The listener is attached on each bind while the button is visible, so taps always go
            // to this holder's listener.
            logButton.setOnClickListener(view -> onLogButtonClick(view));
        } else {
            logButton.setVisibility(View.GONE);
        }
    }
}
