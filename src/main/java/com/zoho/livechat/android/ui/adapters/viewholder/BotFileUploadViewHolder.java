/*
 * Renders a bot message that asks the visitor to upload a file, built on the shared chat bubble
 * behaviour of BaseChatViewHolder. The constructor styles the upload button and wires its click,
 * and the click on the optional background image, to the CardActionListener. Both handlers read
 * the message stored by bindMessage at the moment of the tap. bindMessage renders the text, shows
 * or hides the display-card image, and shows the button group only for the last message of a chat
 * whose status is 2.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.salesiqembed.ktx.ContextExtensions;
import com.zoho.salesiqembed.ktx.ViewExtensions;

public final class BotFileUploadViewHolder extends BaseChatViewHolder {

    public ConstraintLayout uploadLayout;
    public ImageView backgroundImage;
    public View uploadButtonView;
    public TextView buttonText;
    public Group buttonGroup;

    public BotFileUploadViewHolder(@NonNull View rootView, ViewGroup messageParentViewGroup, CardActionListener cardActionListener) {
        super(rootView, cardActionListener);
        setMessageParent(messageParentViewGroup);
        View button = rootView.findViewById(IdRes.siq_bot_file_upload_button_view);
        // Top corners stay square, bottom corners are rounded
        ViewExtensions.setRoundedBackground(button, new float[]{0f, 0f, 0f, 0f, getCornerRadius(), getCornerRadius(), getCornerRadius(), getCornerRadius()},
                null, ContextExtensions.resolveColor(button.getContext(), ColorRes.siq_backgroundcolor));
        // The handler is static and receives this holder, so it looks up the current message when
        // tapped rather than one captured at construction.
        button.setOnClickListener(view -> onUploadButtonClick(this, cardActionListener, view));
        uploadButtonView = button;
        uploadLayout = rootView.findViewById(IdRes.siq_bot_file_upload_layout_parent);
        backgroundImage = rootView.findViewById(IdRes.siq_bot_file_upload_background_image);
        // The background image is optional in the layout; without it, no image click handler is
        // set.
        if (backgroundImage != null) {
            backgroundImage.setOnClickListener((view) -> onBackgroundClick(cardActionListener, this, view));
        }
        buttonText = rootView.findViewById(IdRes.siq_bot_file_upload_button_text);
        buttonGroup = rootView.findViewById(IdRes.siq_bot_file_upload_button_group);
    }

    public static final void onBackgroundClick(CardActionListener cardActionListener, BotFileUploadViewHolder botFileUploadViewHolder, View view) {
        if (cardActionListener != null) {
            cardActionListener.onImageClick(botFileUploadViewHolder.getMessage());
        }
    }

    public static final void onUploadButtonClick(BotFileUploadViewHolder botFileUploadViewHolder, CardActionListener cardActionListener, View view) {
        Message message = botFileUploadViewHolder.getMessage();
        // A tap before any message is bound, or with no listener, is ignored.
        if (message != null && cardActionListener != null) {
            cardActionListener.onFileUploadClick(message);
        }
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        // The message is stored first so the click handlers, which read getMessage, act on this
        // message after the row is recycled.
        setMessage(message);
        super.bindMessage(chat, message);
        MessageRenderer.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned());
        Message.Meta meta = message.getMeta();
        // The image URL comes from the display card in the meta. A missing meta or card yields
        // null, which hides the image view so a recycled row does not keep an earlier card
        // visible.
        String strImage = meta != null && meta.getDisplayCard() != null ? meta.getDisplayCard().getImage() : null;

        if (strImage != null) {
            ViewExtensions.show(backgroundImage);
            ImageLoader.loadImage(backgroundImage, strImage, 10f);
        } else {
            ViewExtensions.hide(backgroundImage);
        }

        // Both branches run on every bind, so a recycled row never keeps a button from an earlier
        // message. The button shows only when the chat is present, its status equals 2 and this is
        // the last message.
        if(chat != null && chat.getStatus() == 2 && message.isLastMessage()){
            ViewExtensions.show(buttonGroup);
        } else {
            ViewExtensions.hide(buttonGroup);
        }
    }
}
