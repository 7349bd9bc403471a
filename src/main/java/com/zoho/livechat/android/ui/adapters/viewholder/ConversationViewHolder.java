/*
 * Renders one conversation row in a RecyclerView list: bind() picks the title, subtitle, badge,
 * clock, status pill, spinner and avatar from the chat's numeric status, then re-anchors the
 * subtitle in the ConstraintLayout to match which indicators ended up visible. bindLastMessage,
 * bindDepartment and setMessageStatus fill in parts of that layout and are called from bind. The
 * holder keeps the bound chat in a field and owns at most one waiting countdown at a time; that
 * timer reports back to the holder, whose onTimerFinished re-reads the chat on a background thread
 * and may issue a visitor session request. Since rows are recycled, bind resets or overwrites each
 * view it uses.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.api.VisitorSessionRequest;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.config.ChatState;
import com.zoho.livechat.android.constants.ApiConstants;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.conversations.ui.ConversationQueueUi;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction;
import com.zoho.livechat.android.modules.messages.ui.MessageInfoFormatter;
import com.zoho.livechat.android.parser.MarkdownParser;
import com.zoho.livechat.android.provider.ConversationProvider;
import com.zoho.livechat.android.ui.TagCountDownTimer;
import com.zoho.livechat.android.ui.fragments.conversationlist.ConversationClickListener;
import com.zoho.livechat.android.ui.listener.ConversationActionListener;
import com.zoho.livechat.android.ui.listener.TimerListener;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.QueueUtils;
import com.zoho.livechat.android.utils.TextFormatter;
import com.zoho.livechat.android.utils.TimeFormatter;
import com.zoho.livechat.android.utils.ThemeUtils;
import com.zoho.salesiqembed.ktx.ContextExtensions;
import com.zoho.salesiqembed.ktx.DrawableExtensions;
import com.zoho.salesiqembed.ktx.ViewExtensions;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * View holder for rendering individual chat conversations in a list.
 * <p>
 * Displays chat information including attender details, department, last message,
 * status, queue position, and trigger indicators. Supports bot attenders, trigger chats,
 * and proactive chat scenarios.
 * </p>
 */
public class ConversationViewHolder extends RecyclerView.ViewHolder implements ConversationActionListener, TimerListener {
    /**
     * Root layout of the row; bind clones its constraints on every call to reposition the
     * subtitle.
     */
    public ConstraintLayout parentLayout;
    /**
     * Chat from the most recent bind; fetchChat, syncConversation and startWaitingTimer read it,
     * so they act on whatever chat the recycled row currently shows.
     */
    public SalesIQChat chat;
    public ImageView avatarView;
    public TextView titleView;
    public TextView subtextView;
    public TextView timeView;
    public ImageView clockView;

    public TextView badgeView;

    public TextView statusView;
    public ImageView statusIconView;

    public ProgressBar progressBar;
    public ConversationClickListener clickListener;
    /**
     * The single countdown owned by this holder; it is cancelled before a new one is made and when
     * the chat reaches status 2, so a recycled row does not keep two timers running.
     */
    public TagCountDownTimer waitingTimer;

    /**
     * Constructs a new ConversationViewHolder and initializes UI components.
     *
     * @param itemView The view for this conversation item.
     * @param listener The click listener for conversation items.
     */
    public ConversationViewHolder(View itemView, ConversationClickListener listener) {
        super(itemView);
        this.clickListener = listener;
        parentLayout = itemView.findViewById(IdRes.siq_conversationlist_parent);
        // Theming the background is wrapped so that a failure is only logged and the holder is
        // still built with all its views found.
        try {
            ViewExtensions.applyBackground(parentLayout, ThemeUtils.getColor(parentLayout.getContext(), ColorRes.siq_conversation_listitem_backgroundcolor));
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        avatarView = itemView.findViewById(IdRes.siq_conversation_imageview);
        titleView = itemView.findViewById(IdRes.siq_conversation_title);
        // Typefaces are set once per holder here rather than on every bind, since they do not
        // depend on the chat.
        titleView.setTypeface(ChatConfig.getPrimaryTypeface());
        subtextView = itemView.findViewById(IdRes.siq_conversation_subtext);
        subtextView.setTypeface(ChatConfig.getSecondaryTypeface());
        timeView = itemView.findViewById(IdRes.siq_conversation_time);
        timeView.setTypeface(ChatConfig.getSecondaryTypeface());
        progressBar = itemView.findViewById(IdRes.siq_conversation_progressbar);
        clockView = itemView.findViewById(IdRes.sessionclock);
        badgeView = itemView.findViewById(IdRes.siq_conversation_badge);
        badgeView.setTypeface(ChatConfig.getSecondaryTypeface());
        // The unread badge gets an oval shape drawable filled with the theme's badge color.
        badgeView.setBackground(ThemeUtils.createShapeDrawable(GradientDrawable.OVAL, ThemeUtils.getColor(badgeView.getContext(), ColorRes.siq_conversation_unreadbadge_backgroundcolor)));
        statusView = itemView.findViewById(IdRes.siq_conversation_status);
        statusView.setTypeface(ChatConfig.getSecondaryTypeface());
        statusIconView = itemView.findViewById(IdRes.siq_conversation_statusIcon);
    }


    /**
     * Re-reads the bound chat and, while it is still waiting (1) or being assigned (5),
     * runs a request for its visitor.
     */
    @Override
    public void fetchChat() {
        // The chat is re-read on a new thread. The id is taken from the field when run() executes,
        // not when fetchChat is called, so a rebind in between changes which chat is looked up.
        new Thread() {
            @Override
            public void run() {
                // Reads the stored copy by id instead of using the bound object, so a status
                // change since the last bind is seen. The request only runs if the chat is still
                // in status 1 or 5.
                SalesIQChat chat = LiveChatUtil.getChat(ConversationViewHolder.this.chat.getChid());
                if (chat != null && (chat.getStatus() == 1 || chat.getStatus() == 5)) {
                    new VisitorSessionRequest(chat.getVisitorid(), true).execute();
                }
            }
        }.start();
    }

    /**
     * Resets the queue start time of the bound chat and syncs the conversation.
     */
    @Override
    public void syncConversation() {
        // The bound chat object itself is modified: its queue start time is set to the current
        // time before it is handed to the provider for syncing.
        chat.setQueueStartTime(ChatState.getCurrentTime());
        ConversationProvider.INSTANCE.syncConversation(chat);
    }

    /**
     * This holder is its waiting timer's listener: when the waiting time runs out it ends the
     * chat's waiting session.
     */
    @Override
    public void onTimerTick(long millisUntilFinished) {
    }

    /**
     * Finishing the countdown does nothing in the holder beyond fetchChat; tick callbacks above
     * are ignored.
     */
    @Override
    public void onTimerFinished() {
        fetchChat();
    }

    /**
     * Formats the content of a message, with its markdowns, for the preview line.
     *
     * @param context The context.
     * @param msg The message to be formatted.
     * @param textSize The text size for formatting.
     * @return Formatted spannable string of the message.
     */
    public final SpannableStringBuilder buildMessagePreview(Context context, Message msg, float textSize) {
        // Starts from the raw content, so a null content is passed straight to the builder;
        // bindLastMessage only calls this when the content is non-null.
        SpannableStringBuilder lastMsg = new SpannableStringBuilder(msg.getContent());
        int richLinkColor = ThemeUtils.getColor(context, ColorRes.siq_chat_message_linkcolor);
        int bulletsColor = ThemeUtils.getColor(context, ColorRes.siq_chat_message_bulletcolor);
        // Markdown is applied with the theme's link and bullet colors, the message's own markdown
        // list and the title view's text size passed in by the caller, and the result then goes
        // through processMarker with a three-underscore marker.
        lastMsg = TextFormatter.applyMarkdown(context, lastMsg, richLinkColor, 0, bulletsColor, true, textSize, true, msg.getMarkdowns());
        return TextFormatter.processMarker(lastMsg, "___");
    }

    /**
     * Binds the department information to the given TextView.
     * Displays department and assigned attender with bold formatting.
     *
     * @param subtextView The TextView to display department information
     * @param chat The chat containing department information
     */
    public final void bindDepartment(TextView subtextView, SalesIQChat chat) {
        String departmentName = chat.getDepartmentName();
        // A null department name is treated like an empty one, so no department text is added.
        int departmentLength = departmentName != null ? departmentName.length() : 0;
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (departmentLength > 0) {
            text.append(subtextView.getContext().getString(StringRes.livechat_conversation_in_dept, departmentName));
            // Bolds only the final departmentLength characters of what was just appended. For a
            // department named "Support" (7 characters), the last 7 characters of the builder are
            // bold.
            text.setSpan(new StyleSpan(Typeface.BOLD), text.length() - departmentLength, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The attender part is added after the department part, so with both present the text
        // holds two separate bold runs, each measured back from the end right after its own
        // append.
        if (!TextUtils.isEmpty(chat.getAttenderName())) {
            text.append(subtextView.getContext().getString(StringRes.livechat_conversation_with_attender, chat.getAttenderName()));
            text.setSpan(new StyleSpan(Typeface.BOLD), text.length() - chat.getAttenderName().length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        subtextView.setText(text);
    }

    /**
     * Binds the last message preview for the provided TextView.
     * <p>
     * Handles various message types including text, deleted messages,
     * attachments (images, videos, audio, files), articles, request logs, and
     * info messages. Adds appropriate icons and formatting based on message type.
     * </p>
     *
     * @param titleView The TextView to bind the message to.
     * @param chat The chat containing the message
     */
    public final void bindLastMessage(TextView titleView, SalesIQChat chat) {
        SpannableStringBuilder lastmsgBuilder = new SpannableStringBuilder();

        try {
            // For waiting (1) or being-assigned (5) chats the given view shows the visitor's
            // question parsed as markdown, and the rest of the method, including the status icon
            // logic, is skipped.
            if (chat.getStatus() == 1 || chat.getStatus() == 5) {
                titleView.setText(MarkdownParser.getInstance().parse(LiveChatUtil.unescapeHtml(chat.getQuestion())));
            } else {
                Message lastMsg = chat.getLastMessage();

                // With no last message nothing is set, so the view keeps whatever text it already
                // held; bind clears the subtitle first but not the title.
                if (lastMsg != null) {
                    // Info messages add no content here; their text is added later from the
                    // info-message formatter.
                    if (lastMsg.getContent() != null && lastMsg.getMessageType() != Message.MessageType.InfoMessage) {
                        // A sender id starting with "$" marks the visitor's own message. It gets
                        // the localized "you" label plus raw content with no markdown; anyone
                        // else's message goes through buildMessagePreview.
                        if (lastMsg.getSender() != null && lastMsg.getSender().startsWith("$")) {
                            lastmsgBuilder.append(titleView.getContext().getString(StringRes.livechat_messages_you) + ": ");
                            lastmsgBuilder.append(lastMsg.getContent());
                        } else {
                            lastmsgBuilder.append(buildMessagePreview(itemView.getContext(), lastMsg, titleView.getTextSize()));
                        }
                    }
                    Message.Attachment attachment = lastMsg.getAttachment();
                    // The check is against Boolean.TRUE, so a null deleted flag counts as not
                    // deleted.
                    if (lastMsg.isDeleted() != Boolean.TRUE) {
                        if (attachment != null) {
                            // The "you" prefix is added again for an own attachment, so an own
                            // message with both content and an attachment shows the prefix twice.
                            if (lastMsg.getSender() != null && lastMsg.getSender().startsWith("$")) {
                                lastmsgBuilder.append(titleView.getContext().getString(StringRes.livechat_messages_you) + ": ");
                            }

                            Drawable icon;
                            String replacement = titleView.getContext().getString(StringRes.livechat_conversation_filetype_others);
                            String fileName = null;
                            if (attachment.getFileName() != null && !attachment.getFileName().isEmpty()) {
                                fileName = attachment.getFileName();
                            }
                            // Branches are checked in order: a file type containing "gif" wins
                            // first, then any attachment with dimensions is treated as an image,
                            // then audio, then video. Anything else keeps the generic file icon
                            // and the "others" label.
                            if (attachment.getFileType() != null && attachment.getFileType().contains("gif")) {
                                icon = AppCompatResources.getDrawable(titleView.getContext(), DrawableIds.ic_gif_box_black);
                                if (icon != null) {
                                    icon.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor(titleView.getContext(), ColorRes.siq_chat_image_gif_icon_color), PorterDuff.Mode.SRC_ATOP));
                                }
                                replacement = titleView.getContext().getString(StringRes.livechat_conversation_filetype_gif);
                            } else if (attachment.getDimension() != null) {
                                icon = AppCompatResources.getDrawable(titleView.getContext(), DrawableIds.salesiq_vector_image);
                                replacement = titleView.getContext().getString(StringRes.livechat_conversation_filetype_image);
                            } else if (attachment.getFileType() != null && attachment.getFileType().contains("audio")) {
                                // Within audio, only the VoiceNote attachment type gets the
                                // microphone icon; both icons share the audio label.
                                if (attachment.getAttachmentType() == Message.Attachment.AttachmentType.VoiceNote) {
                                    icon = AppCompatResources.getDrawable(titleView.getContext(), DrawableIds.ic_microphone);
                                } else {
                                    icon = AppCompatResources.getDrawable(titleView.getContext(), DrawableIds.salesiq_ic_audio);
                                }
                                replacement = titleView.getContext().getString(StringRes.livechat_conversation_filetype_audio);
                            } else if (attachment.getFileType() != null && attachment.getFileType().contains("video")) {
                                icon = AppCompatResources.getDrawable(titleView.getContext(), DrawableIds.salesiq_ic_video);
                                replacement = titleView.getContext().getString(StringRes.livechat_conversation_filetype_video);
                            } else {
                                icon = AppCompatResources.getDrawable(titleView.getContext(), DrawableIds.ic_salesiq_file_filled);
                            }

                            // A non-empty file name always replaces the type label; only the icon
                            // still reflects the type.
                            if (fileName != null && !fileName.isEmpty()) {
                                replacement = fileName;
                            }

                            Drawable coloredIcon = DrawableExtensions.applyTint(icon, ThemeUtils.getColor(itemView.getContext(), ColorRes.siq_text_tertiary_color));
                            // Icons are sized to 16dp square so they sit at text height inside the
                            // line.
                            coloredIcon.setBounds(0, 0, ChatConfig.dpToPx(16), ChatConfig.dpToPx(16));

                            // Two leading spaces: the first is covered by the ImageSpan at index 0
                            // to 1 and the second leaves a gap before the label. For "report.pdf"
                            // the builder holds icon, space, then "report.pdf".
                            SpannableStringBuilder ssb = new SpannableStringBuilder("  " + replacement);

                            ImageSpan span = new ImageSpan(coloredIcon, ImageSpan.ALIGN_BOTTOM);
                            ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            lastmsgBuilder.append(ssb);
                        }

                        if (lastMsg.getMessageType() == Message.MessageType.RequestLog) {
                            lastmsgBuilder.append(titleView.getContext().getString(StringRes.mobilisten_operator_has_requested_for_app_log));
                        } else if (lastMsg.getMessageType() == Message.MessageType.Article) {
                            Drawable icon = AppCompatResources.getDrawable(titleView.getContext(), DrawableIds.ic_salesiq_article_filled);
                            Drawable coloredIcon = DrawableExtensions.applyTint(icon, ThemeUtils.getColor(itemView.getContext(), ColorRes.siq_text_tertiary_color));
                            coloredIcon.setBounds(0, 0, ChatConfig.dpToPx(16), ChatConfig.dpToPx(16));

                            SpannableStringBuilder ssb = new SpannableStringBuilder("  " + lastMsg.getContent());
                            ImageSpan span = new ImageSpan(coloredIcon, ImageSpan.ALIGN_BOTTOM);
                            ssb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // An article clears everything built so far, including any "you"
                            // prefix and attachment text, and shows only its icon and content.
                            lastmsgBuilder.clear();
                            lastmsgBuilder.append(ssb);
                        } else if (lastMsg.getInfoMessage() != null) {
                            try {
                                // Info-message formatting is guarded by its own try, so a failure
                                // just leaves the info text out instead of reaching the outer
                                // handler and skipping setText.
                                Spannable infoText = MessageInfoFormatter.Companion.formatInfoMessage(titleView.getContext(), chat.getStatus(), lastMsg.getInfoMessage(), true);
                                if (infoText != null) {
                                    lastmsgBuilder.append(infoText);
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        // The delivery icon is shown only for the visitor's own last message in a
                        // status 2 chat with no end timer running; showing it also hides the
                        // unread badge. Bot chats and info messages then hide it again.
                        if (lastMsg.getSender() != null && lastMsg.getSender().startsWith("$") && chat.getStatus() == 2 && chat.getRemainingTime() <= 0) {
                            statusIconView.setVisibility(View.VISIBLE);
                            badgeView.setVisibility(View.GONE);
                            if (chat.isBotAttender() || lastMsg.getMessageType() == Message.MessageType.InfoMessage) {
                                statusIconView.setVisibility(View.GONE);
                            } else {
                                // Boolean.TRUE.equals turns a null read flag into false, so
                                // setMessageStatus always gets a non-null value here.
                                setMessageStatus(statusIconView, lastMsg.getStatus(), Boolean.TRUE.equals(lastMsg.isRead()));
                            }
                        } else {
                            statusIconView.setVisibility(View.GONE);
                        }
                    } else {
                        // A deleted message replaces any content or attachment text with the
                        // localized deleted string.
                        lastmsgBuilder = new SpannableStringBuilder(titleView.getContext().getString(StringRes.mobilisten_this_message_has_been_deleted));
                        int index = lastmsgBuilder.toString().indexOf('\u29b8');
                        // If the string starts with the marker character, italics cover index 2 to
                        // the end; otherwise they cover index 0 to length minus 2. For a
                        // 30-character string these give spans 2 to 30 or 0 to 28.
                        int start = index == 0 ? 2 : 0;
                        int end = index != 0 ? lastmsgBuilder.length() - 2 : lastmsgBuilder.length();
                        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end joins it;
                        // in the marker-first case that includes the space appended next.
                        lastmsgBuilder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        lastmsgBuilder.append(" ");
                    }
                    titleView.setText(lastmsgBuilder);

                }

            }
        } catch (Exception e) {
            // Any failure while building the preview is logged, so the row still renders with
            // whatever text the view already had.
            LiveChatUtil.log(e);
        }
    }

    /**
     * Updates the message status icon for a sent message.
     * <p>
     * Sets appropriate icons and content descriptions for different message statuses,
     * including sending, sent, read receipts, and failures.
     * </p>
     *
     * @param view The ImageView displaying the status icon.
     * @param status The message status (sending, sent, failed, etc.).
     * @param isRead Whether the message has been read by the recipient.
     */
    public void setMessageStatus(ImageView view, Message.Status status, Boolean isRead) {
        // The default is the timer icon in the sending color, so a status that matches no branch
        // still shows the timer but leaves the content description unchanged from the previous
        // bind.
        Drawable statusDrawable = LiveChatUtil.changeDrawableColor(view.getContext(), DrawableIds.ic_timer, ThemeUtils.getColor(view.getContext(), ColorRes.siq_conversation_item_message_status_sending));
        if (status == Message.Status.Sent) {
            // The double tick needs both the Read action enabled and isRead true; isRead is
            // unboxed only when the action check passes, so a null value would throw only in that
            // case.
            if (MessageInfoFormatter.isActionEnabled(MessageAction.Read) && isRead) {
                view.setContentDescription("Message read");
                statusDrawable = LiveChatUtil.changeDrawableColor(view.getContext(), DrawableIds.ic_double_tick, ThemeUtils.getColor(view.getContext(), ColorRes.siq_conversation_item_message_status_read));
            } else {
                view.setContentDescription("Message sent");
                statusDrawable = LiveChatUtil.changeDrawableColor(view.getContext(), DrawableIds.ic_tick, ThemeUtils.getColor(view.getContext(), ColorRes.siq_conversation_item_message_status_sent));
            }
        } else if (status == Message.Status.Sending) {
            view.setContentDescription("Message sending");
            statusDrawable = LiveChatUtil.changeDrawableColor(view.getContext(), DrawableIds.ic_timer, ThemeUtils.getColor(view.getContext(), ColorRes.siq_conversation_item_message_status_sending));
        } else if (status == Message.Status.Failure) {
            view.setContentDescription("Message sending failed");
            // Unlike the other states, the failure icon is loaded as is, without a color change.
            statusDrawable = ContextCompat.getDrawable(view.getContext(), DrawableIds.salesiq_failed_icon);
        }
        view.setImageDrawable(statusDrawable);
    }


    public final void startWaitingTimer(long waitingTimerStartTime, long chatWaitingTime) {
        // The remaining time is worked out from the start time and configured waiting time, and
        // the timer treats it as seconds. For example, 90 gives a 90,000 ms countdown that ticks
        // every 1,000 ms.
        int time = LiveChatUtil.getTimeRemaining(waitingTimerStartTime, LiveChatUtil.getInteger(chatWaitingTime));
        // Any running timer is cancelled first, even if the new remaining time is zero or less and
        // so no new timer is created.
        if (waitingTimer != null) {
            waitingTimer.cancel();
        }
        if (time > 0) {
            // The timer is tagged with the bound chat's id and reports back to this holder, which
            // is how onTimerFinished reaches fetchChat.
            waitingTimer = new TagCountDownTimer(chat.getChid(), (time * 1000), 1000L);
            waitingTimer.addListener(this);
            waitingTimer.start();
        }
    }

    public final boolean isActiveStatus(int status) {
        // Every status except 3 and 4 counts as active, including 1, 2 and 5 and any other value.
        return status != 4 && status != 3;
    }

    /**
     * Loads the attender's avatar image into the avatar view.
     * <p>
     * Falls back to default bot or operator icon if image is not available or fails to load.
     * </p>
     *
     * @param chat The chat containing attender information.
     */
    public final void loadAttenderImage(final SalesIQChat chat) {
        // The fallback avatar is the bot icon for bot attenders, and otherwise the operator icon
        // in its dark or light form, chosen by the theme name.
        final Drawable defaultOperatorDrawable;
        if (chat.isBotAttender()) {
            defaultOperatorDrawable = AppCompatResources.getDrawable(avatarView.getContext(), DrawableIds.salesiq_vector_bot);
        } else {
            if ("DARK".equalsIgnoreCase(ThemeUtils.getThemeName(avatarView.getContext()))) {
                defaultOperatorDrawable = AppCompatResources.getDrawable(avatarView.getContext(), DrawableIds.salesiq_operator_default_dark);
            } else {
                defaultOperatorDrawable = AppCompatResources.getDrawable(avatarView.getContext(), DrawableIds.salesiq_operator_default_light);
            }
        }
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // An oval GradientDrawable with no color set is placed behind the avatar image.
        ViewCompat.setBackground(avatarView, drawable);

        // The fallback is shown at once, so a recycled row never shows the previous chat's avatar
        // while the new one loads.
        avatarView.setImageDrawable(defaultOperatorDrawable);
        // The image key is preferred, then the attender id, then an empty string. With neither key
        // nor id, no network load starts and the fallback stays.
        String id = chat.getAttenderImgkey() != null && !chat.getAttenderImgkey().isEmpty() ? chat.getAttenderImgkey() : chat.getAttenderid() != null ? chat.getAttenderid() : "";
        if (id != null && !id.isEmpty()) {
            final String key = ApiConstants.getAttenderImageUrl(id, chat.isBotAttender());
            ImageLoader.load(avatarView, key, null, false, true, new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // The view is changed only when the callback's model is the very String object
                    // built for this request.
                    if (model == key) {
                        avatarView.setImageDrawable(defaultOperatorDrawable);
                    }
                    // Returning true tells Glide the listener handled the result, so Glide does
                    // not set the target itself.
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (model == key) {
                        avatarView.setImageDrawable(resource);
                    }
                    return true;
                }
            }, null, defaultOperatorDrawable, id);
        }
    }

    /**
     * Binds chat data to the view holder.
     * <p>
     * Sets up all UI components including avatar, titles, last message preview,
     * department information, queue position, unread count, and click listeners.
     * Configures subtext and status display based on chat status.
     * </p>
     *
     * @param chat The chat to bind to the view holder.
     */
    public void bind(final SalesIQChat chat) {
        // Saved first so the timer and listener methods called later in this bind work on the new
        // chat.
        this.chat = chat;


        //handle icon bg layer
        loadAttenderImage(chat);
        // Rows are recycled, so the subtitle text, spinner and delivery icon are reset before the
        // branches below decide what to show.
        subtextView.setText(null);
        progressBar.setVisibility(View.GONE);
        statusIconView.setVisibility(View.GONE);
        if (isActiveStatus(chat.getStatus())) {

            statusView.setVisibility(View.VISIBLE);
            statusView.setBackground(ThemeUtils.createRoundedDrawable(GradientDrawable.RECTANGLE, ThemeUtils.getColor(statusView.getContext(), ColorRes.siq_conversation_status_backgroundcolor), ChatConfig.dpToPx(10), 0, 0));
            // Active chats show a rounded status pill with a 10dp corner radius.
            statusView.setText(StringRes.livechat_conversation_status);

            if (chat.getStatus() == 2) {
                // Status 2 puts the attender name in the title and the last-message preview in the
                // subtitle.
                titleView.setText(LiveChatUtil.unescapeHtml(chat.getAttenderName()));
                bindLastMessage(subtextView, chat);

            } else if (chat.getStatus() == 1 || chat.getStatus() == 5) {

                // For status 1 or 5, bindLastMessage writes the visitor's question into the title.
                bindLastMessage(titleView, chat);
                String activeProactiveChatId = ChatConfig.getPreferences().getString("proactive_chid", null);
                // The spinner and "waiting details" text appear for a placeholder chat id, a
                // triggered chat, or the stored proactive chat id while form context is started;
                // every other waiting chat gets the plain waiting text.
                if ((chat.getChid() != null && chat.getChid().equalsIgnoreCase("temp_chid")) || chat.isTriggeredChat() || (activeProactiveChatId != null && chat.getChid().equalsIgnoreCase(activeProactiveChatId) && LiveChatUtil.isFormContextStarted())) {
                    progressBar.setVisibility(View.VISIBLE);
                    subtextView.setText(subtextView.getContext().getString(StringRes.livechat_conversation_subtitle_waiting_details));
                } else {
                    subtextView.setText(subtextView.getContext().getString(StringRes.livechat_operator_waiting_response));
                }

            } else {
                // Any other active status shows the preview in the subtitle, with the title taken
                // from the attender name or, failing that, the department line.
                bindLastMessage(subtextView, chat);
                if (chat.getAttenderName() != null && chat.getAttenderName().length() > 0) {
                    titleView.setText(LiveChatUtil.unescapeHtml(chat.getAttenderName()));
                } else if (chat.getDepartmentName() != null && chat.getDepartmentName().length() > 0) {
                    bindDepartment(titleView, chat);
                } else {
                    // With neither an attender nor a department, the title is not set in this
                    // branch and keeps its earlier text.
                    bindLastMessage(subtextView, chat);
                }
            }

            // This runs after the previews, so a running end timer overwrites the subtitle with
            // the countdown text and timer color and hides the unread badge.
            if (chat.getStatus() == 2 && chat.getRemainingTime() > 0) {
                clockView.setVisibility(View.VISIBLE);
                clockView.setColorFilter(ThemeUtils.getColor(clockView.getContext(), ColorRes.siq_conversation_timer_iconcolor));
                subtextView.setText(subtextView.getContext().getString(StringRes.livechat_conversation_endchat_timer, TimeFormatter.formatDuration(chat.getRemainingTime()).trim()));
                subtextView.setTextColor(ThemeUtils.getColor(subtextView.getContext(), ColorRes.siq_conversation_timer_textcolor));
                badgeView.setVisibility(View.GONE);
            } else if (chat.getUnreadCount() > 0 && chat.getLastMessage() != null && chat.getLastMessage().getSender() != null && !chat.getLastMessage().getSender().equals(LiveChatUtil.getAnnonID())) {
                clockView.setVisibility(View.GONE);
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText(String.valueOf(chat.getUnreadCount()));
                subtextView.setTextColor(ThemeUtils.getColor(subtextView.getContext(), ColorRes.siq_conversation_subtitle_textcolor));
            } else {
                clockView.setVisibility(View.GONE);
                badgeView.setVisibility(View.GONE);
                subtextView.setTextColor(ThemeUtils.getColor(subtextView.getContext(), ColorRes.siq_conversation_subtitle_textcolor));
            }

            // The queue text overwrites any subtitle chosen above when queueing is allowed and the
            // position is positive.
            if (chat.getStatus() == 1 || chat.getStatus() == 5 || chat.getStatus() == 2) {
                if (chat.canShowQueue() && chat.getQueuePosition() > 0) {
                    String queuePosition ;
                    // The "00" pattern pads to two digits: position 3 shows as "03" and 12 stays
                    // "12".
                    DecimalFormat formatter = new DecimalFormat("00");
                    ArrayList list = QueueUtils.getQueueEntries(chat.getStatus() == 5, null, chat.getConvID());
                    // More than one queue entry counts as multi-queue. In that case the department
                    // name, if the chat has one, is prefixed to the queue text.
                    boolean isMultiQueue = list != null && list.size() > 1 && !TextUtils.isEmpty(chat.getDepartmentName());
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    if(isMultiQueue) {
                        queuePosition = chat.getDepartmentName() + " | " + (ConversationQueueUi.showQueuePosition() ?
                                subtextView.getContext().getResources().getString(StringRes.livechat_conversation_subtitle_queue_position, formatter.format(chat.getQueuePosition())) :
                                subtextView.getContext().getString(StringRes.livechat_chat_queue_banner_title));
                        builder.append(queuePosition);
                        // The color is resolved from the context here, while the single-queue
                        // branch uses the theme helper for the same color resource.
                        int designatedColor = ContextExtensions.resolveColor(subtextView.getContext(), ColorRes.siq_conversation_subtitle_queue_text_color);


                        // Only the text after the department and the three-character " | "
                        // separator is colored. For department "Support" (7 characters), the span
                        // runs from index 10 to the end.
                        builder.setSpan(new ForegroundColorSpan(designatedColor),
                                chat.getDepartmentName().length() + 3,
                                queuePosition.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        subtextView.setTextColor(ContextExtensions.resolveColor(subtextView.getContext(), ColorRes.siq_conversation_subtitle_textcolor));

                    } else {
                        queuePosition =  (ConversationQueueUi.showQueuePosition() ?
                                subtextView.getContext().getResources().getString(StringRes.livechat_conversation_subtitle_queue_position, formatter.format(chat.getQueuePosition())) :
                                subtextView.getContext().getString(StringRes.livechat_chat_queue_banner_title));
                        builder.append(queuePosition);
                        subtextView.setTextColor(ThemeUtils.getColor(subtextView.getContext(), ColorRes.siq_conversation_subtitle_queue_text_color));

                    }
                    subtextView.setText(builder);
                }
                else if (((LiveChatUtil.getChatWaitingTime() > 0) && chat.getStatus() == 1) || chat.getStatus() == 5) {
                    startWaitingTimer(chat.getWaitingTimerStartTime(), LiveChatUtil.getChatWaitingTime());
                }

                // Once a chat is status 2, any waiting countdown from an earlier state of this row
                // is stopped.
                if(chat.getStatus() == 2) {
                    if (waitingTimer != null) {
                        waitingTimer.cancel();
                    }
                }
            }

        } else {
            statusView.setVisibility(View.GONE);
            Spannable question = MarkdownParser.getInstance().parse(LiveChatUtil.unescapeHtml(chat.getQuestion()));
            // Joining the parsed question into a String keeps only its plain text. With a visit id
            // the title reads "#" followed by the id, " | ", then the question.
            String title = chat.getVisitid() != null && chat.getVisitid().length() > 0 ? ("#" + chat.getVisitid() + " | " + question) : ("" + question);
            titleView.setText(title);
            // Status 3 always shows the missed subtitle; other inactive chats show the attender
            // name, or the missed text when there is none.
            if (chat.getStatus() == 3) {
                subtextView.setText(subtextView.getContext().getString(StringRes.livechat_conversation_subtitle_missed));
                subtextView.setTextColor(ThemeUtils.getColor(subtextView.getContext(), ColorRes.siq_conversation_subtitle_textcolor));
            } else {
                if (chat.getAttenderName() != null && chat.getAttenderName().length() > 0) {
                    Spannable attendername = MarkdownParser.getInstance().parse(LiveChatUtil.unescapeHtml(chat.getAttenderName()));
                    subtextView.setText(attendername);
                    subtextView.setTextColor(ThemeUtils.getColor(subtextView.getContext(), ColorRes.siq_conversation_subtitle_textcolor));
                } else {
                    subtextView.setText(subtextView.getContext().getString(StringRes.livechat_conversation_subtitle_missed));
                    subtextView.setTextColor(ThemeUtils.getColor(subtextView.getContext(), ColorRes.siq_conversation_subtitle_textcolor));
                }
            }
            // Inactive chats never show the unread badge or the clock.
            badgeView.setVisibility(View.GONE);
            clockView.setVisibility(View.GONE);
        }

        // A zero or negative time leaves the time view untouched, so a recycled row keeps the
        // previous chat's time.
        if (chat.getLastmsgtime() > 0) {
            timeView.setText(TimeFormatter.formatTimestamp(chat.getLastmsgtime()).trim());
        }

        // A new listener is set on each bind, replacing the one from the row's previous chat.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures the chat of this particular bind.
                clickListener.onConversationClick(chat);
            }
        });

        // Constraints are cloned from the current layout on each bind so the subtitle anchor
        // always matches this bind's visibility.
        ConstraintSet set = new ConstraintSet();
        set.clone(parentLayout);
        // When the spinner or clock is visible, the subtitle starts after the spinner's end;
        // otherwise it lines up with the title's start.
        if (progressBar.getVisibility() == View.VISIBLE || clockView.getVisibility() == View.VISIBLE) {
            set.connect(IdRes.siq_conversation_subtext, ConstraintSet.START, IdRes.siq_conversation_progressbar, ConstraintSet.END);
        } else {
            set.connect(IdRes.siq_conversation_subtext, ConstraintSet.START, IdRes.siq_conversation_title, ConstraintSet.START);
        }
        set.applyTo(parentLayout);

    }
}
