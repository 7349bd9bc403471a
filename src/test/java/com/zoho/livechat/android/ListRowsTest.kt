package com.zoho.livechat.android

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource
import com.zoho.livechat.android.ui.adapters.viewholder.ArticleViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.CategoryViewHolder
import com.zoho.livechat.android.ui.adapters.viewholder.DepartmentViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The conversation and knowledge-base rows, built as their list's caller builds them: the row's view and a click listener. */
@RunWith(RobolectricTestRunner::class)
class ListRowsTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SiqChatTheme)

    private fun row(layout: Int): View = LayoutInflater.from(context).inflate(layout, FrameLayout(context), false)

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun articleCategoryAndDepartmentRowsShowTheirItemAndPassTheClickOn() {
        val clicked = mutableListOf<Any>()
        val article = SalesIQResource.Data("a-1", "Reset &amp; sign in", "How to", true, SalesIQResource.Stats(3, 0, 0))
        val articleRow = ArticleViewHolder(row(R.layout.siq_item_article)) { it: Any? -> clicked.add(it!!) }
        articleRow.bind(article, 0)
        assertEquals("Reset & sign in", articleRow.itemView.text(R.id.siq_article_name))
        assertEquals("3 views", articleRow.itemView.text(R.id.siq_article_views))

        val category = SalesIQResource.Category("c-1", "Billing", 4, 1)
        val categoryRow = CategoryViewHolder(row(R.layout.siq_item_article_category)) { clicked.add(it) }
        categoryRow.bindCategory(category, 1)
        assertEquals("Billing", categoryRow.itemView.text(R.id.siq_category_title))
        assertEquals("4 articles", categoryRow.itemView.text(R.id.siq_articles_count))
        assertEquals("1 sub-category", categoryRow.itemView.text(R.id.siq_articles_sub_categories_count))

        val department = SalesIQResource.DepartmentItem("d-1", "Sales")
        val departmentRow = DepartmentViewHolder(row(R.layout.siq_item_article_department)) { it: Any? -> clicked.add(it!!) }
        departmentRow.bind(department)
        assertEquals("Sales", departmentRow.itemView.text(R.id.siq_department_title))

        listOf(articleRow, categoryRow, departmentRow).forEach { it.itemView.performClick() }
        assertEquals(listOf(article, category, department), clicked)
    }

    @Test
    fun aRowsCountsFollowTheirNumber() {
        val articleRow = ArticleViewHolder(row(R.layout.siq_item_article), null)
        articleRow.bind(SalesIQResource.Data("a-1", "One", null, true, SalesIQResource.Stats(1, 0, 0)), 0)
        assertEquals("1 view", articleRow.itemView.text(R.id.siq_article_views))
        articleRow.bind(SalesIQResource.Data("a-2", "None", null, true, SalesIQResource.Stats(0, 0, 0)), 1)
        assertEquals("No views yet", articleRow.itemView.text(R.id.siq_article_views))

        // Both counts shown: the separator between them; one of them zero: neither the count nor the separator
        val categoryRow = CategoryViewHolder(row(R.layout.siq_item_article_category), null)
        categoryRow.bindCategory(SalesIQResource.Category("c-1", "Billing", 2, 3), 0)
        assertEquals("3 sub-categories", categoryRow.itemView.text(R.id.siq_articles_sub_categories_count))
        assertEquals(View.VISIBLE, categoryRow.itemView.findViewById<View>(R.id.siq_article_and_sub_category_separator)!!.visibility)
        categoryRow.bindCategory(SalesIQResource.Category("c-2", "Empty", 1, 0), 1)
        assertEquals("1 article", categoryRow.itemView.text(R.id.siq_articles_count))
        assertEquals(View.GONE, categoryRow.itemView.findViewById<View>(R.id.siq_articles_sub_categories_count)!!.visibility)
        assertEquals(View.GONE, categoryRow.itemView.findViewById<View>(R.id.siq_article_and_sub_category_separator)!!.visibility)
        categoryRow.itemView.performClick()
    }
}
