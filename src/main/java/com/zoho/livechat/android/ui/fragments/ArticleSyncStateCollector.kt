package com.zoho.livechat.android.ui.fragments

import com.zoho.livechat.android.modules.knowledgebase.ui.viewmodels.ArticleViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for sync state from ViewModel.
 */
class ArticleSyncStateCollector(private val fragment: ArticleFragment) : FlowCollector<ArticleViewModel.SyncState> {
    override suspend fun emit(state: ArticleViewModel.SyncState) {
        handleSyncState(state)
    }
    
    private suspend fun handleSyncState(state: ArticleViewModel.SyncState) {
        // Only Synced and Deleted cancel the sync job; every other state leaves it running.
        when (state) {
            ArticleViewModel.SyncState.Synced -> {
                fragment.syncJob?.cancel()
            }
            ArticleViewModel.SyncState.Deleted -> {
                // On Deleted the screen is left first and then syncing stops.
                fragment.salesIQActivity?.onBackPressed()
                fragment.syncJob?.cancel()
            }
            else -> {}
        }
    }
}
