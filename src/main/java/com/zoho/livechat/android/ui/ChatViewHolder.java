/*
 * Looks up the chat screen's views once from a root view, gives them the configured typefaces,
 * colors and backgrounds, and hands them out through public fields and matching getters. All of
 * this work happens in the constructor, so it must run against the inflated layout before any
 * getter is used. The only other logic is setConnectedToText, which builds the connected-to banner
 * text. No state is shared beyond the view references, and nothing is reset, so one instance stays
 * bound to one layout.
 */
package com.zoho.livechat.android.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.modules.conversations.ui.ConversationQueueUi;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.parser.MarkdownParser;
import com.zoho.livechat.android.utils.MobilistenUtil;
import com.zoho.livechat.android.utils.ViewUtils;
import com.zoho.salesiqembed.ktx.ViewExtensions;

/**
 * Holds view references only; no listeners are attached here.
 */
public class ChatViewHolder {
    public RecyclerView chatMessagesRecyclerView;
    public LinearLayout bottomLayout, noInternetLayout, transferYes,transferOperatorLayout, timerLayout, advertiseBadgeLayout, advertiseBadgeParent;
    public RelativeLayout sendLayout,actionLayout, textFileInput,recordAudioAnimView;
    public EditText msgInput;
    public ProgressBar messagesProgress;
    public TextView transferYesText, transferContent, offlineMessage,reopenButtonText,timerClockText;
    public ConstraintLayout chatParentLayout, queueParent, queuePositionParent, connectedToBanner;
    public ConstraintLayout editReplyLayout;
    public TextView connectedToBannerText;
    public TextView queueTitle, queueSubtitle, queuePosition, queuePositionSubtitle;
    public ImageView sendButton,recordButton;
    public ProgressBar noInternetProgressBar;
    public FrameLayout audioInput;
    public Group reopenGroup;
    public View recordingIcon;
    public TextView recordingTime, recordCancelText;
    public ImageView recordCancelSwipeIcon;
    public RelativeLayout recordButtonLayout;
    public FloatingActionButton fabScrollToEnd;
    public ImageView actionButton;
    public View bottomLayoutSeparator;
    public LinearLayout slideCancelView;
    public MobilistenTextView editOrReplyTitleText, editOrReplyMessageSubText;
    public ImageView editOrReplyAttachmentTypeImage, editOrReplyImagePreview, editOrReplyClose;



    /**
     * Each view that is styled right after its lookup must exist under the given root, because
     * findViewById returns null for an absent id and the next call would throw. Views that are
     * only stored, such as transferYes or connectedToBanner, may be absent and simply stay null.
     */
    public ChatViewHolder(View view) {
        chatParentLayout = view.findViewById(IdRes.chat_parent_layout);
        bottomLayout = view.findViewById(IdRes.siq_bottom_layout);
        timerLayout = view.findViewById(IdRes.siq_timer_layout);
        timerClockText = view.findViewById(IdRes.siq_timerclocktext);
        // Typefaces are read from ChatConfig once, here, so changing the configured regular or
        // medium typeface later does not restyle views already held by this instance.
        timerClockText.setTypeface(ChatConfig.getRegularTypeface());
        msgInput = view.findViewById(IdRes.siq_msg_input);
        msgInput.setTypeface(ChatConfig.getRegularTypeface());
        actionLayout = view.findViewById(IdRes.siq_action_layout);
        actionButton = view.findViewById(IdRes.siq_action_button);
        chatMessagesRecyclerView = view.findViewById(IdRes.siq_chatmessagesrecylerview);
        // Removing the item animator turns off RecyclerView's default add, remove and change
        // animations, so message updates appear in place without fades or moves.
        chatMessagesRecyclerView.setItemAnimator(null);
        sendLayout = view.findViewById(IdRes.siq_send_layout);
        sendButton = view.findViewById(IdRes.siq_send_button);
        messagesProgress = view.findViewById(IdRes.siq_messages_progress);
        // The spinner is tinted with the theme color read from its own context; SRC_ATOP recolors
        // the drawn pixels but keeps transparent areas clear.
        messagesProgress.getIndeterminateDrawable().setColorFilter(ViewUtils.getThemeColor(messagesProgress.getContext()), PorterDuff.Mode.SRC_ATOP);
        offlineMessage = view.findViewById(IdRes.siq_offline_message);
        offlineMessage.setTypeface(ChatConfig.getRegularTypeface());
        textFileInput = view.findViewById(IdRes.siq_text_file_input);
        transferOperatorLayout = view.findViewById(IdRes.siq_transfer_operator_layout);
        transferContent = view.findViewById(IdRes.siq_transfer_content);
        transferContent.setTypeface(ChatConfig.getRegularTypeface());
        transferYes = view.findViewById(IdRes.siq_transfer_yes);
        transferYesText = view.findViewById(IdRes.siq_transfer_yes_text);
        transferYesText.setTypeface(ChatConfig.getMediumTypeface());
        noInternetLayout = view.findViewById(IdRes.siq_noInternet_layout);
        noInternetProgressBar = view.findViewById(IdRes.siq_noInternet_progressBar);
        // The no-internet spinner is always white, independent of the theme color used for the
        // messages spinner.
        noInternetProgressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        audioInput = view.findViewById(IdRes.siq_audio_input);
        // Audio input starts hidden whatever the layout declares.
        audioInput.setVisibility(View.GONE);
        recordingIcon = view.findViewById(IdRes.siq_recording_icon);
        // The tint goes on the icon's background drawable rather than on the view, so the layout
        // must give it a background. SRC_ATOP keeps the drawable's shape and alpha while replacing
        // its color.
        recordingIcon.getBackground().setColorFilter(ViewUtils.resolveColor(recordingIcon.getContext(),ColorRes.siq_chat_record_timer_indicatorcolor), PorterDuff.Mode.SRC_ATOP);
        recordingTime = view.findViewById(IdRes.siq_recording_time);
        recordingTime.setTypeface(ChatConfig.getRegularTypeface());
        recordingTime.setTextColor(ViewUtils.resolveColor(recordingTime.getContext(),ColorRes.siq_chat_record_timer_textcolor));
        recordCancelText = view.findViewById(IdRes.siq_record_cancel_text);
        recordCancelText.setTextColor(ViewUtils.resolveColor(recordCancelText.getContext(),ColorRes.siq_chat_recordslide_textcolor));
        recordCancelText.setTypeface(ChatConfig.getRegularTypeface());
        recordCancelSwipeIcon = view.findViewById(IdRes.siq_record_cancel_swipe_icon);
        // Unlike the recording icon and record button, the swipe icon is tinted through
        // ImageView.setColorFilter, which colors its image rather than its background.
        recordCancelSwipeIcon.setColorFilter(ViewUtils.resolveColor(recordCancelSwipeIcon.getContext(),ColorRes.siq_chat_recordslide_iconcolor), PorterDuff.Mode.SRC_ATOP);
        recordButtonLayout = view.findViewById(IdRes.siq_record_button_layout);
        // The record button layout is recolored through its background in the same way, so the
        // layout must give it one. The button image inside it is left untinted.
        recordButtonLayout.getBackground().setColorFilter(ViewUtils.resolveColor(recordButtonLayout.getContext(),ColorRes.siq_chat_recordbutton_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        recordButton = view.findViewById(IdRes.siq_record_button);
        slideCancelView = view.findViewById(IdRes.siq_slidecancel_view);
        recordAudioAnimView = view.findViewById(IdRes.siq_record_audio_anim_view);
        // MULTIPLY blends the accent color, after applyAlpha with 64, into the existing background
        // pixels instead of replacing them as the SRC_ATOP filters above do.
        recordAudioAnimView.getBackground().setColorFilter(ViewUtils.applyAlpha(ViewUtils.resolveColor(recordAudioAnimView.getContext(),ColorRes.colorAccent), 64), PorterDuff.Mode.MULTIPLY);
        reopenButtonText = view.findViewById(IdRes.siq_reopen_button_text);
        reopenGroup = view.findViewById(IdRes.siq_reopen_group);
        // Any background set in XML is replaced here by a drawable built from the reopen
        // background color and a 4dp value converted to pixels.
        reopenButtonText.setBackground(ViewUtils.createRoundedDrawable(Color.TRANSPARENT, ViewUtils.resolveColor(reopenButtonText.getContext(),ColorRes.siq_chat_reopenbutton_backgroundcolor), ChatConfig.dpToPx(4), 0, Color.TRANSPARENT));
        reopenButtonText.setTypeface(ChatConfig.getMediumTypeface());
        advertiseBadgeParent = view.findViewById(IdRes.siq_advertise_badge_parent);
        advertiseBadgeLayout = view.findViewById(IdRes.siq_advertise_badge_layout);
        queueParent = view.findViewById(IdRes.siq_queue_parent);
        queueTitle = view.findViewById(IdRes.siq_queue_title);
        queueTitle.setTextColor(ViewUtils.resolveColor(queueTitle.getContext(),ColorRes.siq_chat_queuebanner_title_textcolor));
        queueTitle.setTypeface(ChatConfig.getMediumTypeface());
        queueSubtitle = view.findViewById(IdRes.siq_queue_subtitle);
        // When the subtitle is hidden, its color and typeface are never set. Code that later shows
        // it through getQueueSubtitle therefore gets the layout's default styling.
        if(ConversationQueueUi.shouldHideQueueSubtitle()){
            queueSubtitle.setVisibility(View.GONE);
        }else {
            queueSubtitle.setTextColor(ViewUtils.resolveColor(queueSubtitle.getContext(), ColorRes.siq_chat_queuebanner_subtitle_textcolor));
            queueSubtitle.setTypeface(ChatConfig.getRegularTypeface());
        }
        queuePositionParent = view.findViewById(IdRes.siq_queue_position_parent);
        // As with the recording icon, the color goes on the background drawable, so the position
        // bubble needs a background in the layout.
        queuePositionParent.getBackground().setColorFilter(ViewUtils.resolveColor(queuePositionParent.getContext(),ColorRes.siq_chat_queuebanner_position_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        queuePosition = view.findViewById(IdRes.siq_queue_position);
        queuePosition.setTextColor(ViewUtils.resolveColor(queuePosition.getContext(),ColorRes.siq_chat_queuebanner_position_textcolor));
        // Passing Typeface.BOLD asks Android for the bold style of the regular typeface, and
        // Android synthesizes bold if the family has none.
        queuePosition.setTypeface(ChatConfig.getRegularTypeface(), Typeface.BOLD);
        queuePositionSubtitle = view.findViewById(IdRes.siq_queue_position_subtitle);
        queuePositionSubtitle.setTextColor(ViewUtils.resolveColor(queuePositionSubtitle.getContext(),ColorRes.siq_chat_queuebanner_position_subtitle_textcolor));
        queuePositionSubtitle.setTypeface(ChatConfig.getRegularTypeface());
        bottomLayoutSeparator = view.findViewById(IdRes.siq_bottom_layout_separator);


        // The reply image is looked up only for this offset and is not kept in a field.
        AppCompatImageView imageReplyView = view.findViewById(IdRes.image_reply);
        float x = ChatConfig.dpToPx(24);
        // The 24dp shift always points toward the start edge: a negative value moves it left in
        // left-to-right layouts, and a positive one moves it right in right-to-left layouts.
        if (MobilistenUtil.isRtl()) {
            imageReplyView.setTranslationX(x);
        }else {
            imageReplyView.setTranslationX(-x);
        }
        connectedToBanner = view.findViewById(IdRes.siq_connected_to_banner);
        editReplyLayout = view.findViewById(IdRes.layout_edit_reply);
        // Only the top corners are rounded
        ViewExtensions.setRoundedBackground(editReplyLayout,
                new float[]{ChatConfig.dpToPx(12), ChatConfig.dpToPx(12), ChatConfig.dpToPx(12), ChatConfig.dpToPx(12), 0, 0, 0, 0},
                null,
                ViewUtils.resolveColor(editReplyLayout.getContext(), ColorRes.siq_edit_reply_layout_background));
        connectedToBannerText = view.findViewById(IdRes.siq_connected_to_banner_text);
        editOrReplyTitleText = view.findViewById(IdRes.edit_or_reply_title_text);
        editOrReplyMessageSubText = view.findViewById(IdRes.edit_or_reply_message_sub_text);
        editOrReplyAttachmentTypeImage = view.findViewById(IdRes.edit_or_reply_attachment_type_image);
        editOrReplyImagePreview = view.findViewById(IdRes.edit_or_reply_image_preview);
        // The preview's corner radius goes through dpToPx like the other sizes, so it scales with
        // screen density.
        ViewExtensions.setRoundedCorners(editOrReplyImagePreview,
                null,ChatConfig.dpToPx(8));
        editOrReplyClose = view.findViewById(IdRes.edit_or_reply_close);
        fabScrollToEnd = view.findViewById(IdRes.fab_scroll_to_end);

    }

    /**
     * The getters return the same instances as the public fields, so reads through either one see
     * the same view.
     */
    public FrameLayout getAudioInput() {
        return audioInput;
    }

    public ImageView getRecordButton() {
        return recordButton;
    }

    public LinearLayout getSlideCancelView() {
        return slideCancelView;
    }

    public TextView getRecordingTime() {
        return recordingTime;
    }

    public TextView getReopenButtonText() {
        return reopenButtonText;
    }

    public Group getReopenGroup() {
        return reopenGroup;
    }

    public FloatingActionButton getFabScrollToEnd() {
        return fabScrollToEnd;
    }

    public ImageView getSendButton() {
        return sendButton;
    }

    public RelativeLayout getSendLayout() {
        return sendLayout;
    }

    public View getBottomLayoutSeparator() {
        return bottomLayoutSeparator;
    }

    public MobilistenTextView getEditOrReplyMessageSubText() {
        return editOrReplyMessageSubText;
    }

    public MobilistenTextView getEditOrReplyTitleText() {
        return editOrReplyTitleText;
    }

    public LinearLayout getTimerLayout() {
        return timerLayout;
    }

    public TextView getTimerClockText() {
        return timerClockText;
    }

    public LinearLayout getNoInternetLayout() {
        return noInternetLayout;
    }

    /**
     * Builds the banner text in three steps: format the localized template with the sender's
     * display name, swap that trailing plain name for the parsed Spannable, then bold the swapped
     * range. For example, text formatted as Connected to Bot has length 16 and the name has length
     * 3, so index is 13 and characters 13 to 16 are replaced.
     */
    public void setConnectedToText(Message.Sender mobilistenUser){
        String connectedToString = String.format(connectedToBannerText.getContext().getString(StringRes.mobilisten_chat_connected_to_operator_or_bot), mobilistenUser.getDisplayName());

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        // The parsed name can differ in length from the plain display name, which is why the bold
        // range below is measured from spanString rather than from the name.
        Spannable spanString = MarkdownParser.getInstance().parseName(mobilistenUser);
        spannableBuilder.append(connectedToString);

        // The name is expected at the end of the text; swap it for the parsed form and make it bold
        int index = spannableBuilder.length() - mobilistenUser.getDisplayName().toString().length();
        // The template must end with the name. Otherwise index falls inside other text, and a
        // negative index makes replace throw.
        spannableBuilder.replace(index, spannableBuilder.length(), spanString);

        // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either end of the name from inheriting
        // the bold style.
        spannableBuilder.setSpan(new StyleSpan(Typeface.BOLD), index, index + spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        connectedToBannerText.setText(spannableBuilder);
    }

    public ImageView getActionButton() {
        return actionButton;
    }

    public RelativeLayout getActionLayout() {
        return actionLayout;
    }

    public LinearLayout getAdvertiseBadgeLayout() {
        return advertiseBadgeLayout;
    }

    public LinearLayout getAdvertiseBadgeParent() {
        return advertiseBadgeParent;
    }

    public LinearLayout getTransferYes() {
        return transferYes;
    }

    public TextView getTransferYesText() {
        return transferYesText;
    }

    public LinearLayout getTransferOperatorLayout() {
        return transferOperatorLayout;
    }

    public TextView getTransferContent() {
        return transferContent;
    }

    public LinearLayout getBottomLayout() {
        return bottomLayout;
    }

    public RecyclerView getChatMessagesRecyclerView() {
        return chatMessagesRecyclerView;
    }

    public ConstraintLayout getConnectedToBanner() {
        return connectedToBanner;
    }

    public ImageView getEditOrReplyImagePreview() {
        return editOrReplyImagePreview;
    }

    public ImageView getEditOrReplyAttachmentTypeImage() {
        return editOrReplyAttachmentTypeImage;
    }

    public ImageView getEditOrReplyClose() {
        return editOrReplyClose;
    }

    public ConstraintLayout getEditReplyLayout() {
        return editReplyLayout;
    }

    public RelativeLayout getTextFileInput() {
        return textFileInput;
    }

    public ProgressBar getMessagesProgress() {
        return messagesProgress;
    }

    public EditText getMsgInput() {
        return msgInput;
    }

    public TextView getOfflineMessage() {
        return offlineMessage;
    }

    public ConstraintLayout getChatParentLayout() {
        return chatParentLayout;
    }

    public ConstraintLayout getQueueParent() {
        return queueParent;
    }

    public ConstraintLayout getQueuePositionParent() {
        return queuePositionParent;
    }

    public TextView getQueuePosition() {
        return queuePosition;
    }

    public TextView getQueueSubtitle() {
        return queueSubtitle;
    }

    public TextView getQueueTitle() {
        return queueTitle;
    }

    public RelativeLayout getRecordAudioAnimView(){
        return recordAudioAnimView;
    }

}
