/*
 * Fills one row of a knowledge-base category list from a SalesIQResource.Category: its title, its
 * article and sub-category counts, a theme-matched icon, and a tap handler that passes the
 * category on. The row's views are looked up once, when the holder is created. The background and
 * typeface are also set then, so bindCategory only sets what changes from one category to the
 * next. Because rows are reused, every bind sets each count view and the separator and spacer to
 * shown or hidden again, rather than relying on the row's previous state.
 */
package com.zoho.livechat.android.ui.adapters.viewholder

import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zoho.livechat.android.ColorRes
import com.zoho.livechat.android.DrawableIds
import com.zoho.livechat.android.IdRes
import com.zoho.livechat.android.StringRes
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView
import com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.ThemeUtils
import com.zoho.salesiqembed.ktx.applyBackground
import com.zoho.salesiqembed.ktx.hide
import com.zoho.salesiqembed.ktx.show

/**
 * clickListener may be null; then tapping a row does nothing.
 */
class CategoryViewHolder(
    itemView: View,
    private val clickListener: ((SalesIQResource.Category) -> Unit)?
) : RecyclerView.ViewHolder(itemView) {
    private val parentLayout: ConstraintLayout = itemView.findViewById(IdRes.siq_article_category_parent)!!
    private val titleView: MobilistenTextView = itemView.findViewById(IdRes.siq_category_title)!!
    private val articlesCountView: MobilistenTextView = itemView.findViewById(IdRes.siq_articles_count)!!
    private val subCategoriesCountView: MobilistenTextView  = itemView.findViewById(IdRes.siq_articles_sub_categories_count)!!
    private val spacerView: View  = itemView.findViewById(IdRes.siq_article_and_sub_category_spacer)!!
    private val separatorView: View  = itemView.findViewById(IdRes.siq_article_and_sub_category_separator)!!
    private val iconView: ImageView = itemView.findViewById(IdRes.siq_article_or_category_icon)!!

    /**
     * Runs once per holder, so the background colour and typeface stay the same across rebinds.
     */
    init {
        parentLayout.applyBackground(ThemeUtils.getColor(parentLayout.context, ColorRes.siq_article_category_list_item_background_color))
        val typeFace = ChatConfig.getTypeface()
        subCategoriesCountView.typeface = typeFace
        titleView.typeface = typeFace
        articlesCountView.typeface = typeFace
    }

    fun bindCategory(category: SalesIQResource.Category, position: Int) {
        spacerView.visibility = View.GONE
        // The theme name is compared ignoring case, so "dark" also selects the dark icon.
        if ("DARK".equals(ThemeUtils.getThemeName(iconView.context), true)) {
            iconView.setImageResource(DrawableIds.ic_salesiq_category_dark)
        } else {
            iconView.setImageResource(DrawableIds.ic_salesiq_category)
        }

        // Only the top padding changes: 16dp for the first row and 12dp for every other row, while
        // the side and bottom padding stay as they were.
        itemView.setPadding(
            itemView.paddingLeft, if (position == 0) {
                ChatConfig.dpToPx(16f)
            } else {
                ChatConfig.dpToPx(12f)
            },
            itemView.paddingRight, itemView.paddingBottom
        )
        titleView.text = LiveChatUtil.unescapeHtml(category.title)
        // A count of 1 uses the singular string, and a larger count is formatted into the plural
        // string. The separator and spacer end up shown only when both counts are above zero: with
        // 3 articles and 0 sub-categories they are shown here, then hidden again below.
        if (category.articlesCount > 0) {
            val articlesCountText = if (category.articlesCount > 1) {
                String.format(itemView.resources.getString(StringRes.siq_articles_count_many), category.articlesCount)
            } else {
                itemView.resources.getString(StringRes.siq_articles_count_single)
            }
            articlesCountView.text = articlesCountText
            articlesCountView.show()
            showSeparatorAndSpacer()
        } else {
            articlesCountView.hide()
            hideSeparatorAndSpacer()
        }

        if (category.subCategoriesCount > 0) {
            val subCategoryCountText = if (category.subCategoriesCount > 1) {
                String.format(
                    articlesCountView.context.getString(StringRes.siq_articles_sub_categories_counts),
                    category.subCategoriesCount
                )
            } else {
                articlesCountView.context.getString(StringRes.siq_articles_sub_categories_count_one)
            }

            subCategoriesCountView.text = subCategoryCountText
            subCategoriesCountView.visibility = View.VISIBLE
        } else {
            subCategoriesCountView.visibility = View.GONE
            hideSeparatorAndSpacer()
        }

        // Set again on each bind, so a reused row reports the category it now shows.
        itemView.setOnClickListener { clickListener?.invoke(category) }
    }

    fun hideSeparatorAndSpacer() {
        separatorView.hide()
        spacerView.hide()
    }

    fun showSeparatorAndSpacer() {
        separatorView.show()
        spacerView.show()
    }
}
