package com.zoho.livechat.android.ui.fragments

import com.zoho.livechat.android.StringRes
import com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource
import com.zoho.livechat.android.ui.activities.ArticlesActivity
import com.zoho.livechat.android.ui.activities.SalesIQActivity
import com.zoho.livechat.android.utils.MobilistenUtil
import kotlinx.coroutines.flow.FlowCollector

/**
 * Helper function to collect resources from ViewModel.
 */
object ArticleResourceCollector {
    suspend fun collect(fragment: ArticleFragment) {
        fragment.articleViewModel.resources().collect(ResourceDataCollector(fragment))
    }
    /**
 * Collector for resource data from ViewModel.
 */
    private class ResourceDataCollector(
        private val fragment: ArticleFragment
    ) : FlowCollector<SalesIQResource.Data?> {
        override suspend fun emit(data: SalesIQResource.Data?) {
            handleResource(data)
        }
        
        private suspend fun handleResource(data: SalesIQResource.Data?) {
            // Each emission shows the data it carries. A null resource counts as not enabled.
            if (data?.enabled == true) {
                fragment.showResource(data)
                fragment.refreshArticle()
            } else if (fragment.activity is SalesIQActivity) {
                MobilistenUtil.showToast(StringRes.mobilisten_article_has_been_deleted_or_disabled)
                fragment.salesIQActivity?.onBackPressed()
            } else if (fragment.activity is ArticlesActivity) {
                fragment.activity?.onBackPressed()
            }
        }
    }
}
