/*
 * Draws a load-more row between faded side lines with a rounded accent border, and reports taps on
 * its text to the CardActionListener. bind stores the message and puts the row in its resting
 * state. A tap switches the row to the spinner state and passes the stored message on. The two
 * states are set by showLoader and hideLoader, which change the spinner tint and the text
 * visibility.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.ui.listener.CardActionListener;
import com.zoho.salesiqembed.ktx.ContextExtensions;
import com.zoho.salesiqembed.ktx.DimensionUtils;
import com.zoho.salesiqembed.ktx.ViewExtensions;

public final class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    public Message message;

    public final View rootView;
    public final View leftLine;
    public final View rightLine;
    public final View loadMoreBackground;
    public final ProgressBar loader;
    public final View loadMoreText;

    public LoadMoreViewHolder(View itemView, CardActionListener onCardActionListener) {
        super(itemView);
        rootView = itemView;

        leftLine = itemView.findViewById(IdRes.left_line);
        rightLine = itemView.findViewById(IdRes.right_line);
        loadMoreBackground = itemView.findViewById(IdRes.load_more_background);
        loadMoreText = itemView.findViewById(IdRes.text_load_more);
        loader = itemView.findViewById(IdRes.loader);

        int color = ContextExtensions.resolveColor(itemView.getContext(), ColorRes.siq_load_more_message_side_lines_color);
        // Color.TRANSPARENT is 0, so this keeps the line color's RGB with an alpha of 0, letting
        // each gradient blend from invisible to the full color.
        int intermediateColor = ColorUtils.setAlphaComponent(color, Color.TRANSPARENT);
        // Side lines fade out towards the outer edges
        leftLine.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{intermediateColor, color}));
        rightLine.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{color, intermediateColor}));

        ViewExtensions.applyRoundedBorder(loadMoreBackground, DimensionUtils.dpToPx(8), Color.TRANSPARENT, DimensionUtils.dpToPxFloat(1.5f), ContextExtensions.resolveColor(itemView.getContext(), ColorRes.colorAccent), false);
        loadMoreText.setOnClickListener(view -> onLoadMoreClick(this, onCardActionListener, view));
    }

    public static final void onLoadMoreClick(LoadMoreViewHolder loadMoreViewHolder, CardActionListener cardActionListener, View view) {
        // A holder no longer bound to an adapter position reports NO_POSITION, so taps during
        // removal are dropped.
        if(loadMoreViewHolder.getBindingAdapterPosition() != RecyclerView.NO_POSITION){
            loadMoreViewHolder.hideLoader();
            Message message = loadMoreViewHolder.message;
            if (message != null && cardActionListener != null) {
                cardActionListener.onLoadMoreClick(message);
            }
        }
    }

    /**
     * The row is reset with showLoader on every bind, so a recycled holder that was tapped earlier
     * shows the text again instead of the spinner.
     */
    public final void bind(Message message) {
        this.message = message;
        showLoader();
    }

    /**
     * Tints the indeterminate spinner fully transparent so it draws nothing while the text is
     * visible; this is the resting state.
     */
    public final void showLoader(){
        loader.setIndeterminateTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        loadMoreText.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the spinner visible in the accent color and hides the text with INVISIBLE, which keeps
     * its space so the row does not change size.
     */
    public final void hideLoader() {
        loader.setIndeterminateTintList(ColorStateList.valueOf(ContextExtensions.resolveColor(rootView.getContext(), ColorRes.colorAccent)));
        loadMoreText.setVisibility(View.INVISIBLE);
    }
}
