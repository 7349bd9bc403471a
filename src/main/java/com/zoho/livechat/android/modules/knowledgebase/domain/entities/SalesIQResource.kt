/*
 * A closed set of knowledge-base items, so a when over them can be exhaustive. Data is an article
 * with optional Stats counters, Category carries its counts, and DepartmentItem an id and a name.
 */
package com.zoho.livechat.android.modules.knowledgebase.domain.entities

/** What the knowledge base shows: an article, a category of articles, a department. */
sealed class SalesIQResource {

    /** An article; a disabled one is no longer shown. */
    data class Data(
        val id: String?,
        val title: String?,
        val content: String?,
        val enabled: Boolean,
        val stats: Stats?
    ) : SalesIQResource()

    /**
     * Stats is not itself a resource; it only travels inside Data.
     */
    data class Stats(val viewed: Int, val liked: Int, val disliked: Int)

    data class Category(
        val id: String?,
        val title: String?,
        val articlesCount: Int,
        val subCategoriesCount: Int
    ) : SalesIQResource()

    data class DepartmentItem(val id: String?, val name: String?) : SalesIQResource()
}
