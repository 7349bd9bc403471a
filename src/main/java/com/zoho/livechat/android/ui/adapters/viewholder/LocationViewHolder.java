/*
 * Shows a location message as a map image with its text, time and status, and opens the spot in a
 * map app when the image is tapped. cardValue walks meta, card data and value, and returns null if
 * any link is missing; both bindMessage and openMap depend on it. The tap listener is set once in
 * the constructor. openMap calls getMessage() at tap time, so it uses the message most recently
 * bound to this holder.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.image.ImageLoader;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.modules.messages.ui.MessageRenderer;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.salesiqembed.ktx.ViewExtensions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LocationViewHolder extends BaseChatViewHolder {

    public ImageView locationImage;

    public LocationViewHolder(View itemView, ConstraintLayout layout) {
        super(itemView);
        super.setMessageParent(layout);
        locationImage = itemView.findViewById(IdRes.siq_location_image);
        // Set once here, not per bind; openMap looks the card up again on each tap.
        locationImage.setOnClickListener(view -> openMap(itemView,view));
        locationImage.setBackgroundResource(android.R.color.transparent);
        ViewExtensions.setRoundedCorners(locationImage, null, BaseChatViewHolder.getLocationImageRadius());
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        // With no card value only the base binding runs, and the image, text, time and status
        // views keep whatever they last showed.
        Message.Meta.CardData.Value value = cardValue();
        if (value != null) {
            String mapURL = value.getImage();
            ImageLoader.loadImage(locationImage,mapURL, 10.0F);
            MessageRenderer.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned());
            getTimeView().setText(message.getFormattedClientTime());
            updateMessageStatus(message);
        }
    }

    public final Message.Meta.CardData.Value cardValue() {
        return getMessage().getMeta() != null && getMessage().getMeta().getCardData() != null && getMessage().getMeta().getCardData().getValue() != null ?
                getMessage().getMeta().getCardData().getValue() : null;
    }

    public final void openMap(View convertView, View view) {
        Message.Meta.CardData.Value value = cardValue();
        if (value == null) {
            return;
        }
        StringBuilder uri = new StringBuilder();
        uri.append("https://maps.google.com/maps?");
        uri.append("q=");
        try {
            uri.append(URLEncoder.encode(getMessage().getContent(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the text part is dropped and the query carries only "@" and the
            // coordinates.
            LiveChatUtil.log(e);
        }
        uri.append("@").append(value.getLatitude()).append(",").append(value.getLongitude());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
        // resolveActivity returns null when no installed app handles the URL; checking first keeps
        // startActivity from throwing ActivityNotFoundException.
        if (mapIntent.resolveActivity(convertView.getContext().getPackageManager()) != null) {
            convertView.getContext().startActivity(mapIntent);
        }
    }
}
