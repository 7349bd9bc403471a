/*
 * Binds one chat row that shows an audio attachment: it picks colours by sender side and by
 * whether the message carries a comment, then puts the row into a play/pause, download,
 * progress-spinner or resend state. The download URL built in bindMessage is the key into
 * AudioPlayer and AudioPlaybackTracker, so play taps, seek drags and tracker callbacks for one
 * file all meet on the same string. Tracker and upload-progress callbacks can reach the holder
 * after it was rebound, so both compare message ids and the adapter position before touching
 * views. Touches on the seek bar switch list scrolling off and on through the callback given to
 * the constructor.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.constants.ApiConstants;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import com.zoho.livechat.android.ui.customviews.CircularProgressView;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.utils.AudioPlaybackTracker;
import com.zoho.livechat.android.utils.AudioPlayer;
import com.zoho.livechat.android.utils.FileNameUtil;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.UploadManager;
import com.zoho.livechat.android.utils.ThemeUtils;
import com.zoho.salesiqembed.ktx.FileSizeFormatter;
import com.zoho.salesiqembed.ktx.ViewExtensions;

import java.io.File;
import java.net.URLEncoder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * View holder for audio attachment rows; the view fields are looked up once in the constructor and
 * restyled on every bind, because a recycled holder keeps the colours, listeners and visibility of
 * the message it showed before.
 */
public class AudioMessageViewHolder extends BaseChatViewHolder {

    /**
     * Last bound message and chat, set in bindMessage and read later by onActionClick and
     * updatePlaybackProgress, so taps and callbacks act on whatever the row shows at that moment.
     */
    public Message message;
    public SalesIQChat chat;

    public LinearLayout audioLayout;
    public ImageView actionIcon;
    public ImageView cancelIcon;
    public SeekBar seekBar;
    public TextView durationText;
    public CircularProgressView progressBar;
    public RelativeLayout downloadParent, actionParent, downloadProgressParent;

    public ConstraintLayout statusLayout;
    public MobilistenTextView timeView, editedTextView;
    public AppCompatImageView statusIcon;

    /**
     * Looks up all views and applies the regular typeface to the duration and time labels;
     * scrollEnabledCallback is kept by the base class and later toggled by onSeekTouch.
     */
    public AudioMessageViewHolder(View itemView, ConstraintLayout parent_layout, CardActionListener actionListener, Function1 scrollEnabledCallback) {
        super(itemView, actionListener);
        setMessageParent(parent_layout);
        setScrollEnabledCallback(scrollEnabledCallback);
        editedTextView = itemView.findViewById(IdRes.siq_audio_message_edited);
        audioLayout = itemView.findViewById(IdRes.siq_audio_layout);
        actionIcon = itemView.findViewById(IdRes.siq_audio_action_icon);
        downloadParent = itemView.findViewById(IdRes.siq_audio_download_parent);
        downloadProgressParent = itemView.findViewById(IdRes.siq_audio_download_progress_parent);
        actionParent = itemView.findViewById(IdRes.siq_action_parent);
        progressBar = itemView.findViewById(IdRes.siq_audio_progressbar);
        cancelIcon = itemView.findViewById(IdRes.siq_audio_cancel_icon);
        seekBar = itemView.findViewById(IdRes.siq_audio_seekbar);
        durationText = itemView.findViewById(IdRes.siq_audio_duration);
        durationText.setTypeface(ChatConfig.getRegularTypeface());
        statusLayout = itemView.findViewById(IdRes.siq_audio_status_layout);
        timeView = itemView.findViewById(IdRes.siq_audio_timeView);
        timeView.setTypeface(ChatConfig.getRegularTypeface());
        statusIcon = itemView.findViewById(IdRes.siq_audio_status_icon);

        // Default tap on the spinner or resend area; bindMessage and the state helpers may replace
        // or clear this listener for the state they draw.
        downloadProgressParent.setOnClickListener(v -> {
            onActionClick(actionListener, v);
        });
    }

    /**
     * Gives the base class this layout's edited label so it can show or hide it.
     */
    @Override
    public MobilistenTextView getEditedMessageView() {
        return editedTextView;
    }

    /**
     * Delegates the cancel or resend tap to handleAttachmentAction; when its callback reports a
     * retry, the row is rebound with the message it hands back, so the new state is drawn at once.
     */
    private void onActionClick(CardActionListener actionListener, View view) {
        handleAttachmentAction(chat, message, cancelIcon, actionListener, (retry, message) -> {
            if (retry) {
                bindMessage(chat, message);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Gives the base class this layout's time label.
     */
    @Override
    public MobilistenTextView getTimeView() {
        return timeView;
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        // The base bind runs first and sets state that later steps here read, such as the
        // alignment used by isLeftAligned and the comment views.
        super.bindMessage(chat, message);
        this.message = message;
        this.chat = chat;
        // Messages without an attachment get only the base binding.
        if (message.getAttachment() != null) {
            if (isLeftAligned()) {
                getStatusIconView().setVisibility(View.GONE);
            } else {
                getStatusIconView().setVisibility(View.VISIBLE);
                updateMessageStatus(message);
            }
            seekBar.setProgress(0);
            // Built once per bind and captured by the seek, play and tracker lambdas below, so all
            // of them use the same key for this file.
            String url = buildDownloadUrl(chat, message.getAttachment());

            String time = message.getFormattedClientTime();
            // With a comment the separate status row is hidden, the audio block gets padding on
            // all four sides and a rounded background, and every control uses the with-comment
            // colour set.
            if (message.getHasComment()) {
                statusLayout.setVisibility(View.GONE);
                audioLayout.setPadding(getBubblePadding(), getBubblePadding(), getBubblePadding(), getBubblePadding());
                bindComment(message);
                if (isLeftAligned()) {
                    progressBar.setColor(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_action_icon_color_operator_with_comment));
                    cancelIcon.setColorFilter(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_action_icon_color_operator_with_comment));
                    seekBar.getProgressDrawable().setColorFilter(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_seekbar_color_operator_with_comment), PorterDuff.Mode.SRC_IN);
                    downloadParent.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_action_icon_background_color_operator_with_comment)));
                    // Operator comment text takes the theme's primary text colour attribute rather
                    // than a chat colour resource.
                    getCommentTextView().setTextColor(ThemeUtils.getColor(getContext(), android.R.attr.textColorPrimary));
                    durationText.setTextColor(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_timer_text_color_operator_with_comment));
                    seekBar.getThumb().setTint(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_seekbar_thumb_color_operator_with_comment));
                } else {
                    progressBar.setColor(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_action_icon_color_visitor_with_comment));
                    cancelIcon.setColorFilter(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_action_icon_color_visitor_with_comment));
                    seekBar.getProgressDrawable().setColorFilter(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_seekbar_color_visitor_with_comment), PorterDuff.Mode.SRC_IN);
                    downloadParent.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_action_icon_background_color_visitor_with_comment)));
                    getCommentTextView().setTextColor(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_message_textcolor_visitor));
                    durationText.setTextColor(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_timer_text_color_visitor_with_comment));
                    seekBar.getThumb().setTint(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_seekbar_thumb_color_visitor_with_comment));
                }

                if (isLeftAligned()) {
                    getStatusIconView().setVisibility(View.GONE);
                } else {
                    getStatusIconView().setVisibility(View.VISIBLE);
                    updateMessageStatus(message);
                }
                ViewExtensions.setRoundedBackground(audioLayout, getBubblePadding(), ThemeUtils.getColor(getContext(), ColorRes.siq_backgroundcolor));
            } else {
                audioLayout.setBackground(null);
                statusLayout.setVisibility(View.VISIBLE);
                ViewExtensions.hide(getCommentLayout());
                ViewExtensions.hide(getStatusIconView());
                audioLayout.setPadding(getBubblePadding(), getBubblePadding(), getBubblePadding(), 0);
                timeView.setText(time);

                if (isLeftAligned()) {
                    progressBar.setColor(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_actioniconcolor_operator));
                    cancelIcon.setColorFilter(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_actioniconcolor_operator));
                    seekBar.getProgressDrawable().setColorFilter(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_seekbarcolor_operator), PorterDuff.Mode.SRC_IN);
                    downloadParent.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_actionicon_backgroundcolor_operator)));
                    timeView.setTextColor(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_message_time_textcolor_operator));
                    durationText.setTextColor(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_timertextcolor_operator));
                    seekBar.getThumb().setTint(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_seekbar_thumbcolor_operator));

                } else {
                    progressBar.setColor(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_actioniconcolor_visitor));
                    cancelIcon.setColorFilter(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_actioniconcolor_visitor));
                    seekBar.getProgressDrawable().setColorFilter(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_seekbarcolor_visitor), PorterDuff.Mode.SRC_IN);
                    downloadParent.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_actionicon_backgroundcolor_visitor)));
                    timeView.setTextColor(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_message_time_textcolor_visitor));
                    durationText.setTextColor(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_timertextcolor_visitor));
                    seekBar.getThumb().setTint(ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_seekbar_thumbcolor_visitor));
                }
                // Only outgoing, right-aligned rows show the delivery status icon.
                if (isLeftAligned()) {
                    statusIcon.setVisibility(View.GONE);
                } else {
                    statusIcon.setVisibility(View.VISIBLE);
                    updateMessageStatus(message);
                }
            }
            // A sent or read message has its file on the server, so it can be played or
            // downloaded; anything else is an outgoing message still uploading or failed.
            if (message.getStatus() == Message.Status.Sent || Boolean.TRUE.equals(message.isRead())) {
                File playFile = message.getExtras() != null && message.getExtras().getLocalFilePath() != null ? new File(message.getExtras().getLocalFilePath()) : null;
                // The local copy counts as complete only when it exists and its recorded size is
                // at least the attachment size; for example 10240 bytes local against a 20480-byte
                // attachment falls through to the download branch.
                if (playFile != null && playFile.exists() && message.getAttachment() != null && message.getExtras().getLocalFileSize() >= message.getAttachment().getFileSize()) {
                    downloadProgressParent.setVisibility(View.GONE);
                    actionParent.setVisibility(View.VISIBLE);
                    setSeekEnabled(true);
                    // The icon reflects the player's state for this URL, so a row rebound during
                    // playback still shows pause.
                    if (AudioPlayer.isPlaying(url)) {
                        actionIcon.setImageDrawable(getPauseIcon(isLeftAligned(), message.getHasComment()));
                    } else {
                        actionIcon.setImageDrawable(getPlayIcon(isLeftAligned(), message.getHasComment()));
                    }
                    // The seek bar range is the stored media duration; it and the tracker progress
                    // share one unit, which formatDurationMillis treats as milliseconds.
                    seekBar.setMax(Integer.parseInt(LiveChatUtil.getString(message.getExtras().getMediaDuration())));
                    int progress = AudioPlaybackTracker.getProgress(url);
                    // Reset before applying the tracked value so a position left over from the
                    // previous message never shows.
                    seekBar.setProgress(0);
                    // A tracked progress of 0 shows the full duration text instead of 0:00.
                    if (progress != 0) {
                        seekBar.setProgress(progress);
                        durationText.setText(formatDurationMillis(progress + ""));
                    } else {
                        durationText.setText(message.getExtras().getMediaDurationText());
                    }
                    // Registers this row as the tracker's listener for the URL; the callback
                    // guards against the holder having been rebound since.
                    AudioPlaybackTracker.setListener(url, (trackedProgress, isEnd) -> updatePlaybackProgress(message, trackedProgress, isEnd));
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Only user drags are handled; programmatic setProgress calls from
                            // binding or the tracker also reach this method and must not move
                            // playback.
                            if (fromUser) {
                                // Stored in the tracker so the position survives rebinding and is
                                // used by the next play tap.
                                AudioPlaybackTracker.setProgress(url, progress);
                                if (progress != 0) {
                                    durationText.setText(formatMediaDuration(progress + ""));
                                } else {
                                    durationText.setText(message.getExtras().getMediaDurationText());
                                }
                                if (AudioPlayer.isPlaying(url)) {
                                    // Playback is repositioned only while this file plays; when
                                    // paused the stored progress is picked up by onPlayClick.
                                    AudioPlayer.updatePlayback(message.getId(), url, Uri.fromFile(playFile), progress);
                                }
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    // With the file already on the device there is no transfer to cancel, so the
                    // spinner area takes no taps.
                    downloadProgressParent.setOnClickListener(null);

                    downloadParent.setOnClickListener(v -> {
                        onPlayClick(url, message, playFile, v);
                    });
                } else {
                    // Before the file is fetched the duration label shows the attachment size
                    // instead, via FileSizeFormatter.
                    durationText.setText(FileSizeFormatter.formatFileSize(message.getAttachment().getFileSize()));
                    setSeekEnabled(false);
                    // The manager is asked by message id; startDownload registers the transfer
                    // under the same id.
                    if (UploadManager.getInstance().isInProgress(message.getId())) {
                        downloadProgressParent.setVisibility(View.VISIBLE);
                        actionParent.setVisibility(View.GONE);
                        if (isLeftAligned()) {
                            cancelIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.salesiq_vector_cancel_light, ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_actioniconcolor_operator)));
                        } else {
                            // An outgoing row with a comment uses the accent colour for its cancel
                            // icon.
                            if (message.getHasComment()) {
                                cancelIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.salesiq_vector_cancel_light, ThemeUtils.getColor(getContext(), ColorRes.colorAccent)));
                            } else {
                                cancelIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.salesiq_vector_cancel_light, ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_actioniconcolor_visitor)));
                            }
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        if (!progressBar.isIndeterminate()) {
                            progressBar.setIndeterminate(true);
                        }
                        // Taps are cleared while a transfer runs, so a second download cannot be
                        // started from this row; the cancel area cancels it.
                        downloadParent.setOnClickListener(null);
                        downloadProgressParent.setOnClickListener(v -> onActionClick(getStatusFailedListener(), v));
                    } else {
                        // No transfer running, so the action area shows the download arrow and a
                        // tap starts the download.
                        downloadProgressParent.setVisibility(View.GONE);
                        actionParent.setVisibility(View.VISIBLE);
                        actionIcon.setImageDrawable(getDownloadIcon(isLeftAligned(), message.getHasComment()));
                        downloadParent.setOnClickListener(v -> {
                            startDownload(message, url, chat, v);
                        });
                    }
                }
            } else {
                // Outgoing message not yet sent: the stored duration text is shown and the seek
                // bar ignores touches.
                durationText.setText(message.getExtras().getMediaDurationText());
                setSeekEnabled(false);
                if (Message.Status.isFailed(message.getStatus())) {
                    showResendState();
                } else {
                    showProgressState();
                }
            }
        }
    }

    /**
     * Failed outgoing state: both status icons and the spinner are hidden and the resend icon
     * takes the cancel slot; a tap goes through onActionClick, whose retry callback rebinds the
     * row.
     */
    private void showResendState() {
        statusIcon.setVisibility(View.GONE);
        getStatusIconView().setVisibility(View.GONE);
        downloadProgressParent.setVisibility(View.VISIBLE);
        actionParent.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        cancelIcon.setImageResource(DrawableIds.salesiq_ic_resend);
        downloadProgressParent.setOnClickListener(v -> onActionClick(getStatusFailedListener(), v));
    }

    /**
     * Spinner state for an outgoing audio message not yet sent, coloured by sender. A tap on it
     * cancels the upload.
     */
    public final void showProgressState() {
        downloadProgressParent.setVisibility(View.VISIBLE);
        // Same handler as the resend state, with the failed-status listener from the base class.
        downloadProgressParent.setOnClickListener(v -> onActionClick(getStatusFailedListener(), v));
        actionParent.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (isLeftAligned()) {
            cancelIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.salesiq_vector_cancel_light, ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_actioniconcolor_operator)));
        } else {
            cancelIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.salesiq_vector_cancel_light, ThemeUtils.getColor(getContext(), ColorRes.siq_chat_audio_actioniconcolor_visitor)));
        }
        // The bar is switched only when it is not already indeterminate, so an existing spinner is
        // left as it is.
        if (!progressBar.isIndeterminate()) {
            progressBar.setIndeterminate(true);
        }
    }

    /**
     * Pause icon tinted by getActionIconColorRes; callers pass isLeftAligned() as
     * isOperatorMessage.
     */
    public final Drawable getPauseIcon(boolean isOperatorMessage, boolean hasComment) {
        return LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.ic_pause, ThemeUtils.getColor(getContext(), getActionIconColorRes(isOperatorMessage, hasComment)));
    }

    /**
     * Maps side and comment to one of four tint resources, e.g. operator with comment gives
     * siq_chat_audio_action_icon_color_operator_with_comment, visitor without gives
     * siq_chat_audio_actioniconcolor_visitor.
     */
    public static int getActionIconColorRes(boolean isOperator, boolean hasComment) {
        if (isOperator) {
            return hasComment
                    ? ColorRes.siq_chat_audio_action_icon_color_operator_with_comment
                    : ColorRes.siq_chat_audio_actioniconcolor_operator;
        } else {
            return hasComment
                    ? ColorRes.siq_chat_audio_action_icon_color_visitor_with_comment
                    : ColorRes.siq_chat_audio_actioniconcolor_visitor;
        }
    }

    /**
     * Download arrow with the same tint rules as the play and pause icons.
     */
    public final Drawable getDownloadIcon(boolean isOperatorMessage, boolean hasComment) {
        return LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.salesiq_download_arrow, ThemeUtils.getColor(getContext(), getActionIconColorRes(isOperatorMessage, hasComment)));
    }

    public final Drawable getPlayIcon(boolean isOperatorMessage, boolean hasComment) {
        return LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.ic_play, ThemeUtils.getColor(getContext(), getActionIconColorRes(isOperatorMessage, hasComment)));
    }

    /**
     * Tracker callback, which can arrive after the row is scrolled away, rebound to another
     * message, or the activity is gone. All are checked before any view is touched. isCompleted
     * switches the icon back to play.
     */
    public final void updatePlaybackProgress(Message message, int progress, boolean isCompleted) {
        // The context is cast to ChatActivity, so this holder is meant to live inside that
        // activity.
        ChatActivity activity = (ChatActivity) itemView.getContext();
        // All four conditions must hold; a callback for an id that no longer matches the bound
        // message is dropped.
        if (activity != null && LiveChatUtil.isActivityLive(activity) && getBindingAdapterPosition() != RecyclerView.NO_POSITION && message.getId().equals(this.message.getId())) {
            seekBar.setProgress(progress);
            if (progress != 0) {
                // For example a progress of 65000 shows 1:05.
                durationText.setText(formatDurationMillis(progress + ""));
            } else {
                durationText.setText(message.getExtras().getMediaDurationText());
            }
            // On completion the icon returns to play; the seek bar keeps the last progress passed
            // in.
            if (isCompleted) {
                actionIcon.setImageDrawable(getPlayIcon(isLeftAligned(), message.getHasComment()));
            } else {
                actionIcon.setImageDrawable(getPauseIcon(isLeftAligned(), message.getHasComment()));
            }
        }
    }

    public final void onPlayClick(String url, Message message, File playFile, View view) {
        // URL of the file the shared player currently holds, or null when none.
        String currentUrl = AudioPlayer.getCurrentUrl();
        // Another audio is playing: notify its listener and keep its position
        if (currentUrl != null && !currentUrl.equals(url)) {
            AudioPlaybackTracker.PlaybackListener audioPlaybackCallbackItem = AudioPlaybackTracker.getListener(currentUrl);
            if (audioPlaybackCallbackItem != null) {
                // Passing true as the completed flag makes the other row switch its icon back to
                // play.
                audioPlaybackCallbackItem.onProgressChanged(AudioPlaybackTracker.getProgress(currentUrl), true);
                // The other file's progress is written back unchanged, so a later tap on that row
                // resumes where it stopped.
                AudioPlaybackTracker.setProgress(currentUrl, AudioPlaybackTracker.getProgress(currentUrl));
            }
        }
        // Toggle: a playing file gets the play icon and -1 instead of a position; otherwise
        // playback is requested from the seek bar's current progress, 0 for a fresh start.
        if (AudioPlayer.isPlaying(url)) {
            actionIcon.setImageDrawable(getPlayIcon(isLeftAligned(), message.getHasComment()));
            AudioPlayer.updatePlayback(message.getId(), url, Uri.fromFile(playFile), -1);
        } else {
            actionIcon.setImageDrawable(getPauseIcon(isLeftAligned(), message.getHasComment()));
            AudioPlayer.updatePlayback(message.getId(), url, Uri.fromFile(playFile), seekBar.getProgress());
        }
    }

    /**
     * Starts the transfer with a file name built from the attachment name and the message id read
     * as a long.
     */
    public final void startDownload(Message message, String url, SalesIQChat chat, View view) {
        UploadManager.getInstance().download(message.getChatId(), message.getId(), url, FileNameUtil.INSTANCE.getFileName(message.getAttachment().getFileName(), LiveChatUtil.getLong(message.getId())), message.getAttachment().getFileSize());

        downloadProgressParent.setVisibility(View.VISIBLE);
        actionParent.setVisibility(View.GONE);
        // Temporary white cancel icon; the rebind below redraws the row, and when the manager
        // already reports the transfer it recolours this icon by sender.
        cancelIcon.setImageDrawable(LiveChatUtil.changeDrawableColor(getContext(), DrawableIds.salesiq_vector_cancel_light, Color.WHITE));
        progressBar.setVisibility(View.VISIBLE);

        // Rebinding picks the download branch from UploadManager state, so the row matches what
        // the manager reports.
        bindMessage(chat, message);
    }

    /**
     * Builds the visitor download endpoint for this chat's visitor id with the attachment URL,
     * size and name as UTF-8 encoded query parameters; on an exception it is logged and the string
     * built so far is returned.
     */
    private String buildDownloadUrl(SalesIQChat chat, Message.Attachment attachment) {
        String url = "";
        try {
            url = ApiConstants.getBaseUrl() + String.format("/visitor/v2/%1$s/conversations/%2$s/download", LiveChatUtil.getScreenName(), chat.getVisitorid());
            url = url + "?url=" + URLEncoder.encode(String.valueOf(attachment.getUrl()), "UTF-8") + "&file_size=" + attachment.getFileSize();
            url = url + "&file_name=" + URLEncoder.encode(attachment.getFileName(), "UTF-8");
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        return url;
    }

    // When seeking is disabled, every touch on the seek bar is consumed
    public final void setSeekEnabled(boolean value) {
        if (value) {
            seekBar.setOnTouchListener((v, event) -> onSeekTouch(v, event));
        } else {
            seekBar.setOnTouchListener((v, event) -> consumeTouch(v, event));
        }
    }

    /**
     * While the thumb is held, list scrolling is turned off through the base class callback and
     * turned back on at release or cancel; returning false leaves the event to the seek bar
     * itself.
     */
    public final boolean onSeekTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getScrollEnabledCallback().invoke(false);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            getScrollEnabledCallback().invoke(true);
        }
        return false;
    }

    /**
     * Returning true marks every touch as handled, so the seek bar never reacts.
     */
    public static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void updateStatusIcon(Message message, boolean isOperatorMessage, ImageView statusIcon) {
        // Nothing changes unless the base class allows a status update for this row.
        if (canUpdateStatus()) {
            // The row's own status icon is passed only when the message has no comment; otherwise
            // null is passed to the base method.
            super.updateStatusIcon(message, isOperatorMessage, getMessage().getComment() == null ? this.statusIcon : null);
            // A failed status switches to resend and Uploading to the spinner; other statuses
            // leave the action area as it is.
            if (Message.Status.isFailed(message.getStatus())) {
                showResendState();
            } else if (message.getStatus() == Message.Status.Uploading) {
                showProgressState();
            }
        }
    }

    /**
     * Upload or download progress pushed by message id; applied only to the same message, while it
     * is still being transferred, while the holder is attached, and for values of 0 or more.
     */
    public void updateUploadProgress(String messageid, int progress) {
        if ((message.getStatus() == Message.Status.Uploading || UploadManager.getInstance().isInProgress(messageid)) && message.getId().equals(messageid) && getAdapterPosition() != RecyclerView.NO_POSITION && progress > -1) {
            // The first progress value stops the spinner animation and makes the bar determinate;
            // later values only set the progress.
            if (progressBar.isIndeterminate()) {
                progressBar.stopAnimation();
                progressBar.setIndeterminate(false);
            }
            progressBar.setProgress(progress);
        }
    }

    /**
     * Whole seconds from milliseconds as m:ss, with seconds padded to two digits; e.g. "125432"
     * gives 125 s, 2 min 5 s, so "2:05", and null in gives null out.
     */
    public static String formatDurationMillis(String millis) {
        String result = null;
        if (millis != null) {
            long totalSeconds = Long.valueOf(millis) / 1000;
            long min = totalSeconds / 60;
            long sec = totalSeconds % 60;
            result = "" + min + ":" + ((sec < 10 ? "0" : "") + sec);
        }
        return result;
    }

    /**
     * Same result as formatDurationMillis; the seek bar drag handler uses this name.
     */
    public static String formatMediaDuration(String duration) {
        return formatDurationMillis(duration);
    }
}
