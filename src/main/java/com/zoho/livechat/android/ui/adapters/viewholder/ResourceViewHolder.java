/*
 * Shows a shared knowledge-base resource as a card inside a chat message and opens it when tapped.
 * The constructor sets the card's rounded background, colors and typefaces once. bindMessage sets
 * the top spacer height, then the creator name and avatar, type label, title and time from the
 * message meta, and routes taps on both the message view and the card to onClick. bindCreator
 * shows a theme placeholder avatar and loads the user image over it. onClick opens the resource by
 * its id as an article and shows a toast if that fails.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.knowledgebase.ui.listeners.OpenResourceListener;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.livechat.android.ui.listener.CardSubmitListener;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ViewUtils;
import com.zoho.livechat.android.utils.ThemeUtils;
import com.zoho.livechat.android.utils.MobilistenUtil;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.constants.ApiConstants;
import com.zoho.salesiqembed.ZohoSalesIQ;

public class ResourceViewHolder extends BaseChatViewHolder implements View.OnClickListener {

    public LinearLayout resourceLayout;
    public View topSpacer;
    public TextView resourceType;
    public TextView resourceTitle;
    public ImageView creatorIcon;
    public TextView creatorName;
    public TextView timeText;

    public ResourceViewHolder(@NonNull View itemView, ConstraintLayout messageParent, CardSubmitListener cardSubmitListener, CardActionListener cardActionListener) {
        super(itemView, cardActionListener);
        setMessageParent(messageParent);
        setCardSubmitListener(cardSubmitListener);
        // The message bubble is held to the base class's minimum message width.
        messageParent.setMinWidth(getMinMessageWidth());
        resourceLayout = itemView.findViewById(IdRes.resourceview_layout);
        // Long presses on the card go to the long-click listener supplied by the base holder.
        resourceLayout.setOnLongClickListener(getOnLongClickListener());
        topSpacer = itemView.findViewById(IdRes.top_spacer_view_card);
        resourceLayout.setBackground(ViewUtils.createRoundedDrawable(Color.TRANSPARENT, ThemeUtils.getAttrColor(resourceLayout.getContext(), ColorRes.siq_backgroundcolor), getCornerRadius(), Color.TRANSPARENT, Color.WHITE));
        resourceType = itemView.findViewById(IdRes.resource_type);
        resourceType.setTextColor(ThemeUtils.getAttrColor(resourceType.getContext(), ColorRes.colorAccent));
        resourceType.setTypeface(ChatConfig.getMediumTypeface());
        resourceTitle = itemView.findViewById(IdRes.resource_title);
        resourceTitle.setTextColor(ThemeUtils.getAttrColor(resourceTitle.getContext(), android.R.attr.textColorPrimary));
        resourceTitle.setTypeface(ChatConfig.getMediumTypeface());
        creatorIcon = itemView.findViewById(IdRes.creator_profile_icon);
        creatorName = itemView.findViewById(IdRes.creator_name);
        creatorName.setTextColor(ThemeUtils.getAttrColor(creatorName.getContext(), android.R.attr.textColorSecondary));
        creatorName.setTypeface(ChatConfig.getRegularTypeface());
        timeText = itemView.findViewById(IdRes.siq_resource_sharing_timetextview);
        timeText.setTextColor(ThemeUtils.getAttrColor(timeText.getContext(), ColorRes.siq_chat_message_time_textcolor_operator));
        timeText.setTypeface(ChatConfig.getRegularTypeface());
    }

    @Override
    public void bindMessage(SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) topSpacer.getLayoutParams();
        if (message.getRepliedTo() != null) {
            // A message that replies to another gets a 2dp spacer above the card and any other
            // message gets 1dp. The height is set on both paths because holders are recycled.
            params.height = ChatConfig.dpToPx(2.0f);
        } else {
            params.height = ChatConfig.dpToPx(1.0f);
        }
        topSpacer.setLayoutParams(params);
        // The meta-driven fields are set only when the meta has a resource type; otherwise the
        // views keep the text they already hold.
        if (message.getMeta() != null && message.getMeta().getResourceType() != null) {
            // The last modifier takes precedence over the creator for the name and avatar; if
            // neither is present, these views are left as they are.
            if (message.getMeta().getLastModifier() != null) {
                Message.User operator = message.getMeta().getLastModifier();
                creatorName.setText(operator.getName());
                bindCreator(LiveChatUtil.getString(operator.getId()));
            } else if (message.getMeta().getCreator() != null) {
                Message.User user = message.getMeta().getCreator();
                creatorName.setText(user.getName());
                bindCreator(LiveChatUtil.getString(user.getId()));
            }
            String resourceTypeText = message.getMeta().getResourceType();
            // Only the type "article", in any letter case, gets a label, which is taken from the
            // common article string.
            if ((resourceTypeText != null) && (resourceTypeText.equalsIgnoreCase("article"))) {
                resourceType.setText(resourceType.getContext().getResources().getString(StringRes.livechat_common_article));
            }
            resourceTitle.setText(message.getMeta().getResourceTitle());
            timeText.setText(message.getFormattedClientTime());
        }

        // Both views route taps to onClick, which reads the holder's current message at tap time.
        getMessageView().setOnClickListener(this::onClick);
        resourceLayout.setOnClickListener(this::onClick);
    }

    /**
     * Shows the avatar for the given user id, or only the placeholder when the id is null.
     */
    public final void bindCreator(String id) {
        // The icon's background is tinted with the theme background color; SRC_ATOP paints that
        // color over the background's non-transparent pixels.
        creatorIcon.getBackground().setColorFilter(ThemeUtils.getAttrColor(creatorIcon.getContext(), ColorRes.siq_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        final Drawable placeholder;
        if ("DARK".equalsIgnoreCase(ThemeUtils.getThemeName(creatorIcon.getContext()))) {
            placeholder = AppCompatResources.getDrawable(creatorIcon.getContext(), DrawableIds.salesiq_operator_default_dark);
        } else {
            placeholder = AppCompatResources.getDrawable(creatorIcon.getContext(), DrawableIds.salesiq_operator_default_light);
        }
        // The placeholder is set before loading so a recycled row does not show an earlier user's
        // avatar while the new image loads.
        creatorIcon.setImageDrawable(placeholder);
        if (id != null) {
            ImageLoader.loadImage(creatorIcon, ApiConstants.getUserImageUrl(id, false), null, true, true, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Keep the default avatar when the operator image cannot be loaded
                    creatorIcon.setImageDrawable(placeholder);
                    // Returning true tells Glide the failure is handled, so it skips its own error
                    // handling for the target.
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide put the loaded image into the view as usual.
                    return false;
                }
            }, null, placeholder, id);
        }
    }

    @Override
    public void onClick(View view) {
        // The resource is always opened as an article by its id, whatever the meta's resource
        // type; nothing happens when the meta or the id is missing.
        if (getMessage().getMeta() != null && getMessage().getMeta().getResourceId() != null)
            ZohoSalesIQ.KnowledgeBase.open(ZohoSalesIQ.ResourceType.Articles, getMessage().getMeta().getResourceId(), new OpenResourceListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    // A failed open shows a toast saying the article was deleted or disabled,
                    // whatever the error code.
                    MobilistenUtil.showToast(itemView.getContext().getString(StringRes.mobilisten_article_has_been_deleted_or_disabled));
                }
            });
    }
}
