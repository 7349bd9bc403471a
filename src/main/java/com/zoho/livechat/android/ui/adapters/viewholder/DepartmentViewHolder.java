/*
 * Binds one department entry in a list. The constructor looks up the background layout, title and
 * icon once and styles them. bind then fills them for each item as rows are recycled: it picks the
 * icon for the current theme, shows the item's name and attaches a click listener that captures
 * that item. A tap passes the department to the Kotlin function given at construction, through
 * onItemClick.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource;
import com.zoho.livechat.android.utils.ThemeUtils;
import com.zoho.salesiqembed.ktx.ViewExtensions;

import kotlin.jvm.functions.Function1;

public final class DepartmentViewHolder extends RecyclerView.ViewHolder {
    /**
     * Kotlin function called with the tapped DepartmentItem; when it is null, taps do nothing.
     */
    public final Function1 itemListener;
    public final ImageView iconView;
    public final ConstraintLayout parentLayout;
    public final MobilistenTextView titleView;

    public DepartmentViewHolder(View itemView, Function1 listener) {
        super(itemView);
        this.itemListener = listener;
        this.parentLayout = itemView.findViewById(IdRes.siq_article_department_parent);
        // The background colour is set once here rather than in bind, because it does not depend
        // on the item being shown.
        ViewExtensions.applyBackground(parentLayout, ThemeUtils.getColor(context(), ColorRes.siq_article_department_list_item_background_color));
        this.titleView = itemView.findViewById(IdRes.siq_department_title);
        titleView.setTypeface(ChatConfig.getMediumTypeface());
        this.iconView = itemView.findViewById(IdRes.siq_department_icon);
    }

    private final Context context() {
        return itemView.getContext();
    }

    public final void bind(final SalesIQResource.DepartmentItem item) {
        // The theme name is compared without regard to case, so "dark" or "Dark" also pick the
        // dark icon; any other name, null included, falls to the light icon.
        if ("DARK".equalsIgnoreCase(ThemeUtils.getThemeName(context()))) {
            this.iconView.setImageResource(DrawableIds.ic_salesiq_departments_dark);
        } else {
            this.iconView.setImageResource(DrawableIds.ic_salesiq_departments);
        }
        this.titleView.setText(item.getName());
        // A new listener is set on every bind so the captured item always matches the row's
        // current data after the holder is recycled.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DepartmentViewHolder.onItemClick(DepartmentViewHolder.this, item, view);
            }
        });
    }

    /**
     * Reads the holder's listener at click time and skips the call when it is null; the view
     * argument is not used.
     */
    public static final void onItemClick(DepartmentViewHolder holder, SalesIQResource.DepartmentItem item, View view) {
        Function1 listener = holder.itemListener;
        if (listener != null) {
            listener.invoke(item);
        }
    }
}
