package com.zoho.livechat.android.ui.fragments

import android.os.Bundle
import com.zoho.livechat.android.modules.knowledgebase.ui.ArticleAnalytics
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.ktx.isArticleOpen

/**
 * Listener to track article opened event in analytics.
 */
class ArticleOpenedTracker(
    private val bundle: Bundle,
    private val fragment: ArticleFragment
) : () -> Unit {
    override fun invoke() {
        // Opened is tracked only when the bundle marks the article as open; otherwise the call
        // does nothing.
        if (bundle.isArticleOpen()) {
            ArticleAnalytics.track(
                ZohoSalesIQ.ResourceType.Articles,
                ArticleAnalytics.ArticleAnalyticsEvent.Opened,
                fragment.articleId
            )
        }
    }
}
