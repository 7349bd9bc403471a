/*
 * Renders a chat message that carries a file attachment in a RecyclerView row, building on
 * BaseChatViewHolder. The constructor finds the row's views and wires the long-press and
 * download-button handlers. bindMessage then fills in the name, size and extension, colours each
 * part by whether the row is left aligned, and picks a state: open a complete local copy, offer a
 * download, show a download in progress, offer a resend after a failure, or show an upload. The
 * chat stored by bindMessage is read later by the download-button and refresh callbacks, so a bind
 * must come first. Upload progress and status changes reach the same action icon and progress ring
 * through updateUploadProgress and updateStatusIcon, without a full rebind.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.ui.customviews.CircularProgressView;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;
import com.zoho.livechat.android.utils.FileNameUtil;
import com.zoho.salesiqembed.ktx.FileSizeFormatter;
import com.zoho.salesiqembed.ktx.ViewExtensions;
import com.zoho.livechat.android.constants.ApiConstants;
import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.utils.UploadManager;

import java.io.File;
import java.net.URLEncoder;

public class FileAttachmentViewHolder extends BaseChatViewHolder {
    /**
     * Set on each bindMessage call and read by onDownloadButtonClicked and refreshMessage, so it
     * stays null until the first bind.
     */
    public SalesIQChat chat;
    /**
     * Receives openFile requests in onFileClicked; when it is null, taps on a downloaded file do
     * nothing.
     */
    public CardActionListener listener;
    public ConstraintLayout attachmentView;
    public ConstraintLayout statusLayout;
    public MobilistenTextView timeView;
    public MobilistenTextView editedTextView;
    public ImageView iconView;
    public TextView nameText;
    public TextView sizeText;
    public RelativeLayout downloadButton;
    public RelativeLayout iconParent;
    public ImageView actionIcon;
    public CircularProgressView progressBar;
    public View fileBackground;
    public TextView extText;
    public View dotSeparator;
    /**
     * The status icon inside the attachment's own status row, used when the message has no
     * comment; getStatusIconView() is the base holder's icon, shown beside a comment instead.
     */
    public AppCompatImageView statusIcon;

    /**
     * Looks up every child view once, so bindMessage only sets values. The background colour and
     * the hidden base status icon depend only on alignment, so they are set here rather than on
     * each bind.
     */
    public FileAttachmentViewHolder(View itemView, ConstraintLayout messageView, CardActionListener listener) {
        super(itemView, listener);
        this.setMessageParent(messageView);
        messageView.setMinWidth(getMinMessageWidth());
        this.listener = listener;
        attachmentView = itemView.findViewById(IdRes.siq_msg_att_view);
        statusLayout = itemView.findViewById(IdRes.siq_att_status_layout);
        timeView = itemView.findViewById(IdRes.siq_att_timeView);
        editedTextView = itemView.findViewById(IdRes.siq_attachment_message_edited_text);
        iconView = itemView.findViewById(IdRes.siq_att_icon);
        nameText = itemView.findViewById(IdRes.siq_att_name);
        nameText.setTypeface(ChatConfig.getMediumTypeface());
        sizeText = itemView.findViewById(IdRes.siq_att_size);
        sizeText.setTypeface(ChatConfig.getRegularTypeface());
        downloadButton = itemView.findViewById(IdRes.siq_att_download_button);
        iconParent = itemView.findViewById(IdRes.siq_att_icon_parent);
        actionIcon = itemView.findViewById(IdRes.siq_att_action_icon);
        progressBar = itemView.findViewById(IdRes.siq_att_progressbar);
        fileBackground = itemView.findViewById(IdRes.siq_file_background_view);
        // A long press on the file area uses the base holder's long-click handler.
        fileBackground.setOnLongClickListener(getLongClickListener());
        extText = itemView.findViewById(IdRes.siq_att_file_ext);
        extText.setTypeface(ChatConfig.getRegularTypeface());
        dotSeparator = itemView.findViewById(IdRes.siq_att_file_dot_separator);
        statusIcon = itemView.findViewById(IdRes.siq_att_status_icon);

        if (isLeftAligned()) {
            applyBackgroundColor(attachmentView, ColorRes.siq_chat_message_backgroundcolor_operator);
            getStatusIconView().setVisibility(View.GONE);
        } else {
            applyBackgroundColor(attachmentView, ColorRes.siq_chat_message_backgroundcolor_visitor);
        }
        // The lambda reads the field chat when it is clicked, so a click before any bind passes a
        // null chat on to handleAttachmentAction.
        downloadButton.setOnClickListener(view -> onDownloadButtonClicked(listener, view));
    }

    @Override
    public MobilistenTextView getEditedMessageView() {
        return editedTextView;
    }

    @Override
    public MobilistenTextView getTimeView() {
        return timeView;
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        this.chat = chat;
        // When the attachment is null, only the base binding and message layout are applied and
        // the file views are not touched.
        Message.Attachment attachment = message.getAttachment();
        applyMessageLayout(message);
        if (attachment != null) {
            nameText.setText(attachment.getFileName());
            sizeText.setText(FileSizeFormatter.formatFileSize(attachment.getFileSize()));
            extText.setText(getFileExtension(extText.getContext(), attachment.getFileName()));
            // The layout params are edited in both branches below and applied once after them, at
            // setLayoutParams.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) statusLayout.getLayoutParams();
            // With a comment, status moves from the attachment's status row to the base status
            // icon under the comment (visitor rows only), and the status row is pushed down by
            // getCommentTopMargin.
            if (message.getHasComment()) {
                statusLayout.setVisibility(View.GONE);
                params.topMargin = BaseChatViewHolder.getCommentTopMargin();
                if (isLeftAligned()) {
                    getMessageTextView().setTextColor(ThemeUtils.getColor(getContext(), android.R.attr.textColorPrimary));
                } else {
                    getMessageTextView().setTextColor(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_message_textcolor_visitor));
                    getStatusIconView().setVisibility(View.VISIBLE);
                    updateMessageStatus(message);
                }
                statusIcon.setVisibility(View.GONE);
                getCommentLayout().setVisibility(View.VISIBLE);
                if (isLeftAligned()) {
                    getStatusIconView().setVisibility(View.GONE);
                } else {
                    getStatusIconView().setVisibility(View.VISIBLE);
                    updateMessageStatus(message);
                }

                // A message that is not a reply gets the shared corner radii on the file
                // background; a reply passes null radii instead.
                if (message.getRepliedTo() == null) {
                    ViewExtensions.setRoundedBackground(fileBackground, BaseChatViewHolder.getCornerRadii(), null, ThemeUtils.getColor(attachmentView.getContext(), ColorRes.siq_file_message_background_color));
                } else {
                    ViewExtensions.setRoundedBackground(fileBackground, null, null, ThemeUtils.getColor(attachmentView.getContext(), ColorRes.siq_file_message_background_color));
                }
            } else {
                // Without a comment, the status row and file background take the plain bubble
                // colour, the margin resets to 0, and visitor rows show status through the
                // attachment's own statusIcon.
                statusLayout.setVisibility(View.VISIBLE);
                if (isLeftAligned()) {
                    statusLayout.setBackgroundColor(ThemeUtils.getColor(statusLayout.getContext(), ColorRes.siq_chat_message_backgroundcolor_operator));
                    fileBackground.setBackgroundColor(ThemeUtils.getColor(fileBackground.getContext(), ColorRes.siq_chat_message_backgroundcolor_operator));
                } else {
                    statusLayout.setBackgroundColor(ThemeUtils.getColor(statusLayout.getContext(), ColorRes.siq_chat_message_backgroundcolor_visitor));
                    fileBackground.setBackgroundColor(ThemeUtils.getColor(fileBackground.getContext(), ColorRes.siq_chat_message_backgroundcolor_visitor));
                }
                params.topMargin = 0;
                getStatusIconView().setVisibility(View.GONE);
                getCommentLayout().setVisibility(View.GONE);
                if (isLeftAligned()) {
                    statusIcon.setVisibility(View.GONE);
                } else {
                    statusIcon.setVisibility(View.VISIBLE);
                    updateStatusIcon(message, false, statusIcon);
                }
            }
            statusLayout.setLayoutParams(params);
            // Each colour is picked by alignment, with operator colours on the left and visitor
            // colours on the right. All of them are set again on every bind because a recycled
            // holder may have shown the other side before.
            if (isLeftAligned()) {
                timeView.setTextColor(ThemeUtils.getColor(nameText.getContext(), ColorRes.siq_chat_message_time_textcolor_operator));
                actionIcon.setColorFilter(ThemeUtils.getColor(actionIcon.getContext(), ColorRes.siq_chat_file_actioniconcolor_operator));
                nameText.setTextColor(ThemeUtils.getColor(nameText.getContext(), ColorRes.siq_chat_filename_textcolor_operator));
                sizeText.setTextColor(ThemeUtils.getColor(nameText.getContext(), ColorRes.siq_chat_filesize_textcolor_operator));
                dotSeparator.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getColor(nameText.getContext(), ColorRes.siq_chat_file_separatorcolor_operator)));
                extText.setTextColor(ThemeUtils.getColor(nameText.getContext(), ColorRes.siq_chat_filetype_textcolor_operator));
                iconParent.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getColor(iconParent.getContext(), ColorRes.siq_chat_file_actionicon_backgroundcolor_operator)));
                downloadButton.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getColor(downloadButton.getContext(), ColorRes.siq_chat_file_actionicon_backgroundcolor_operator)));
                progressBar.setColor(ThemeUtils.getColor(progressBar.getContext(), ColorRes.siq_chat_file_actioniconcolor_operator));
                iconView.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.ic_salesiq_file_filled, ThemeUtils.getColor(iconView.getContext(), ColorRes.siq_chat_file_actioniconcolor_operator)));
            } else {
                timeView.setTextColor(ThemeUtils.getColor(nameText.getContext(), ColorRes.siq_chat_message_time_textcolor_visitor));
                actionIcon.setColorFilter(ThemeUtils.getColor(actionIcon.getContext(), ColorRes.siq_chat_file_actioniconcolor_visitor));
                nameText.setTextColor(ThemeUtils.getColor(nameText.getContext(), ColorRes.siq_chat_filename_textcolor_visitor));
                sizeText.setTextColor(ThemeUtils.getColor(nameText.getContext(), ColorRes.siq_chat_filesize_textcolor_visitor));
                dotSeparator.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getColor(nameText.getContext(), ColorRes.siq_chat_file_separatorcolor_visitor)));
                extText.setTextColor(ThemeUtils.getColor(nameText.getContext(), ColorRes.siq_chat_filetype_textcolor_visitor));
                iconParent.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getColor(iconParent.getContext(), ColorRes.siq_chat_file_actionicon_backgroundcolor_visitor)));
                downloadButton.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getColor(downloadButton.getContext(), ColorRes.siq_chat_file_actionicon_backgroundcolor_visitor)));
                progressBar.setColor(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_file_actioniconcolor_visitor));
                iconView.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.ic_salesiq_file_filled, ThemeUtils.getColor(getContext(), ColorRes.siq_chat_file_actioniconcolor_visitor)));
            }

            // Only a sent message can be opened or downloaded; any other status is treated as an
            // upload that is either running or failed.
            if (message.getStatus() == Message.Status.Sent) {
                File localFile = null;
                if (message.getExtras() != null && message.getExtras().getLocalFilePath() != null) {
                    localFile = new File(message.getExtras().getLocalFilePath());
                }
                // A local copy counts only when it exists and is at least the attachment's size.
                // For example, 512 local bytes of a 1024-byte file fail the check, so the download
                // button is shown instead.
                if (localFile != null && localFile.exists() && ((message.getExtras().getLocalFileSize() >= attachment.getFileSize()))) {
                    downloadButton.setVisibility(View.GONE);
                    iconParent.setVisibility(View.VISIBLE);
                    // A copy into a final local is needed because the lambda can only capture an
                    // effectively final variable.
                    File finalLocalFile = localFile;
                    fileBackground.setOnClickListener(view -> onFileClicked(finalLocalFile, view));
                } else {
                    // The URL is built once per bind and captured by the tap handler below.
                    String url = buildDownloadUrl(chat, attachment);
                    downloadButton.setVisibility(View.VISIBLE);
                    iconParent.setVisibility(View.GONE);
                    // A download already running for this message id shows the cancel icon and a
                    // spinning ring.
                    if (UploadManager.getInstance().isInProgress(message.getId())) {
                        actionIcon.setImageResource(DrawableIds.salesiq_vector_cancel_light);
                        progressBar.setVisibility(View.VISIBLE);
                        if (!progressBar.isIndeterminate()) {
                            progressBar.setIndeterminate(true);
                        }
                        // Clearing the handler keeps a tap on the file from starting a second
                        // download while one is running.
                        fileBackground.setOnClickListener(null);
                    } else {
                        // Otherwise a tap on the file starts the download, and the download button
                        // goes through onDownloadButtonClicked.
                        actionIcon.setImageResource(DrawableIds.salesiq_download_arrow);
                        progressBar.setVisibility(View.GONE);
                        fileBackground.setOnClickListener(view -> startDownload(message, url, attachment, chat, view));
                    }
                }
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                iconParent.setVisibility(View.GONE);
                // Taps on the file do nothing until it is sent.
                fileBackground.setOnClickListener(null);
                // Failed statuses show the resend icon; every other unsent status is shown as
                // uploading.
                if (Message.Status.isFailed(message.getStatus())) {
                    showResendState();
                } else {
                    showUploadingState();
                }
            }

        }
    }

    @Override
    public void updateCommentVisibility(Message message) {
        super.updateCommentVisibility(message);
        if (message.getHasComment()) {
            statusLayout.setVisibility(View.GONE);
        } else {
            statusLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the text after the last dot. "report.pdf" gives "pdf". "archive" (no dot) and
     * ".bashrc" (dot at index 0) give null, and "notes." gives an empty string. A null filename
     * throws inside the try and is logged. Each of these ends in the localized default extension.
     */
    public final String getFileExtension(Context context, String filename) {
        String extension = null;
        try {
            if (filename.lastIndexOf(".") != -1 && filename.lastIndexOf(".") != 0) {
                extension = filename.substring(filename.lastIndexOf(".") + 1);
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        return TextUtils.isEmpty(extension) ? context.getString(StringRes.livechat_messages_file_defaultextn) : extension;
    }

    /**
     * The file's url and name are URL-encoded as UTF-8, so "my file.pdf" becomes "my+file.pdf".
     * If an exception occurs, the URL keeps what was built before it: a null chat returns "".
     */
    public final String buildDownloadUrl(SalesIQChat chat, Message.Attachment attachment) {
        String url = "";
        try {
            url = ApiConstants.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/download", LiveChatUtil.getScreenName(), chat.getVisitorid());
            // String.valueOf turns a null attachment URL into the text "null" before encoding, and
            // the size is appended without encoding.
            url = url + "?url=" + URLEncoder.encode(String.valueOf(attachment.getUrl()), "UTF-8") + "&file_size=" + attachment.getFileSize();
            url = url + "&file_name=" + (URLEncoder.encode(attachment.getFileName(), "UTF-8"));
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        return url;
    }

    /**
     * Always updates the stored message, but rebinds only when the callback reports it is the last
     * message. It returns Kotlin's Unit so the lambda in onDownloadButtonClicked can hand it back
     * as its own result.
     */
    public final kotlin.Unit refreshMessage(Boolean isLastMessage, Message message) {
        updateMessage(message);
        if (isLastMessage) {
            bindMessage(chat, message);
        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * The view argument is not used; the base handleAttachmentAction receives the bound chat and
     * message, the action icon and listener, and calls refreshMessage back.
     */
    public final void onDownloadButtonClicked(CardActionListener listener, View view) {
        handleAttachmentAction(chat, getMessage(), actionIcon, listener, (isLastMessage, message) ->
                refreshMessage(isLastMessage, message)
        );
    }

    public final void onFileClicked(File localFile, View view) {
        if (listener != null) {
            listener.openFile(localFile);
        }
    }

    /**
     * The saved file name comes from FileNameUtil, using the attachment name and the message id
     * parsed as a long. The cancel icon is set at once. The rebind runs the sent branch again,
     * where UploadManager's isInProgress for this id decides whether the cancel icon and spinner
     * stay.
     */
    public final void startDownload(Message message, String url, Message.Attachment attachment, SalesIQChat chat, View view) {
        UploadManager.getInstance().download(message.getChatId(), message.getId(), url, FileNameUtil.INSTANCE.getFileName(attachment.getFileName(), LiveChatUtil.getLong(message.getId())), attachment.getFileSize());
        actionIcon.setImageResource(DrawableIds.salesiq_vector_cancel_light);
        bindMessage(chat, message);
    }

    /**
     * Hides the attachment's status icon and progress ring and puts the resend icon on the action
     * button.
     */
    public final void showResendState() {
        statusIcon.setVisibility(View.GONE);
        actionIcon.setImageResource(DrawableIds.salesiq_ic_resend);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Starts the ring as indeterminate, because no progress value has arrived yet. The
     * isIndeterminate check keeps the call from repeating on each rebind or status change.
     */
    public final void showUploadingState() {
        actionIcon.setImageResource(DrawableIds.salesiq_vector_cancel_light);
        progressBar.setVisibility(View.VISIBLE);
        iconParent.setVisibility(View.GONE);
        if (!progressBar.isIndeterminate()) {
            progressBar.setIndeterminate(true);
        }
    }

    /**
     * Applies progress only while this holder is still bound to the message with that id, the
     * message is uploading or its transfer is in progress, and the holder has an adapter position.
     * Otherwise the update is dropped, so a recycled row never shows another message's progress.
     */
    public void updateUploadProgress(String messageId, int progress) {
        if ((getMessage().getStatus() == Message.Status.Uploading || UploadManager.getInstance().isInProgress(messageId)) && getMessage().getId().equals(messageId) && getAdapterPosition() != RecyclerView.NO_POSITION) {
            // Negative values such as -1 carry no percentage and leave the ring unchanged.
            if (progress > -1) {
                // The first real value stops the spinning animation and switches the ring to
                // determinate, after which each value sets the fill directly.
                if (progressBar.isIndeterminate()) {
                    progressBar.stopAnimation();
                    progressBar.setIndeterminate(false);
                }
                progressBar.setProgress(progress);
            }
        }
    }

    @Override
    public void updateStatusIcon(Message message, boolean canShowFailureAlert, ImageView msgStatusIcon) {
        if (canUpdateStatus()) {
            super.updateStatusIcon(message, canShowFailureAlert, getMessage().getComment() == null ? statusIcon : null);
            if (Message.Status.isFailed(message.getStatus())) {
                showResendState();
            } else if (message.getStatus() == Message.Status.Uploading) {
                showUploadingState();
            }
        }
    }
}
