/*
 * Binds one knowledge-base article row in a RecyclerView list. The constructor looks up the views
 * once and applies the theme background and the regular typeface. bind then fills the views for
 * each data item as rows are recycled: it picks a light or dark icon, sets the top padding by
 * position, shows the HTML-unescaped title and the view count through bindStats, and installs a
 * click listener that hands the item to the onItemClick callback.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.config.ChatConfig;
import com.zoho.livechat.android.ColorRes;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource;
import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.StringRes;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;
import com.zoho.salesiqembed.ktx.ViewExtensions;

import kotlin.jvm.functions.Function1;

public class ArticleViewHolder extends RecyclerView.ViewHolder {
    /**
     * Called with the bound data item when the row is tapped; if it is null, taps do nothing.
     */
    public Function1 onItemClick;
    public MobilistenTextView articleViews;
    public MobilistenTextView articleName;
    public ImageView articleIcon;
    public ConstraintLayout articleParent;

    public ArticleViewHolder(@NonNull View itemView, Function1 onItemClick) {
        super(itemView);
        this.onItemClick = onItemClick;
        articleParent = itemView.findViewById(IdRes.siq_article_parent);
        ViewExtensions.applyBackground(articleParent, ThemeUtils.getAttrColor(articleParent.getContext(), ColorRes.siq_articles_listitem_backgroundcolor));
        articleIcon = itemView.findViewById(IdRes.siq_article_icon);
        articleName = itemView.findViewById(IdRes.siq_article_name);
        articleName.setTypeface(ChatConfig.getRegularTypeface());
        articleViews = itemView.findViewById(IdRes.siq_article_views);
        articleViews.setTypeface(ChatConfig.getRegularTypeface());
    }

    public void bind(SalesIQResource.Data data, int position) {
        // The theme name is compared with "DARK" ignoring case, so any other name, including null,
        // selects the light icon.
        if ("DARK".equalsIgnoreCase(ThemeUtils.getThemeName(articleIcon.getContext()))) {
            articleIcon.setImageDrawable(ResourcesCompat.getDrawable(articleIcon.getContext().getResources(), DrawableIds.ic_salesiq_articles_dark, articleIcon.getContext().getTheme()));
        } else {
            articleIcon.setImageDrawable(ResourcesCompat.getDrawable(articleIcon.getContext().getResources(), DrawableIds.ic_salesiq_articles, articleIcon.getContext().getTheme()));
        }
        // The first row gets 16dp of top padding and every later row gets 12dp, while left, right
        // and bottom padding are kept. It is set on every bind because a recycled holder may have
        // served another position.
        int padding = position == 0 ? ChatConfig.dpToPx(16.0f) : ChatConfig.dpToPx(12.0f);
        itemView.setPadding(itemView.getPaddingLeft(), padding, itemView.getPaddingRight(), itemView.getPaddingBottom());
        articleName.setText(LiveChatUtil.unescapeHtml(data.getTitle()));
        bindStats(data);
        // The listener is replaced on each bind so the lambda captures this row's current data
        // instead of an earlier item.
        itemView.setOnClickListener(view -> onArticleClick(data, view));
    }

    public final void onArticleClick(SalesIQResource.Data data, View view) {
        if (onItemClick != null) {
            onItemClick.invoke(data);
        }
    }

    /**
     * Without stats the views text is cleared, so a reused row shows no earlier count.
     */
    public void bindStats(SalesIQResource.Data data) {
        // Worked cases: a count of 5 formats the plural string with 5, a count of 1 formats the
        // singular string with 1, and 0 or any lower count uses the no-views string, which takes
        // no number.
        if (data.getStats() != null) {
            String articleVisitsText;
            if(data.getStats().getViewed() > 1){
                articleVisitsText = String.format(articleViews.getContext().getString(StringRes.articles_views_many), data.getStats().getViewed());
            }else if(data.getStats().getViewed() == 1) {
                articleVisitsText = String.format(articleViews.getContext().getString(StringRes.articles_views_one), data.getStats().getViewed());
            }else {
                articleVisitsText = articleViews.getContext().getString(StringRes.mobilisten_article_no_views);
            }
            articleViews.setText(articleVisitsText);
        } else {
            articleViews.setText(null);
        }
    }
}
