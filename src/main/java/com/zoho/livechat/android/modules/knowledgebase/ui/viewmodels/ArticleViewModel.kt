/*
 * Holds one article in a StateFlow and publishes sync progress on a shared flow. sync and rate
 * both call ResourcesRemote on the IO dispatcher and write any returned article into the same
 * StateFlow. Screens collecting resources therefore see fetched articles and vote results alike.
 * Because StateFlow skips a value equal to the current one, an unchanged article is not emitted
 * again.
 */
package com.zoho.livechat.android.modules.knowledgebase.ui.viewmodels

import androidx.lifecycle.ViewModel
import com.zoho.livechat.android.modules.knowledgebase.data.remote.ResourcesRemote
import com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource
import com.zoho.salesiqembed.ZohoSalesIQ
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection

/** One article screen's article, as the server last sent it, and how its syncing went. */
class ArticleViewModel : ViewModel() {

    enum class SyncState { Syncing, Synced, Deleted, Failed }

    private val resource = MutableStateFlow<SalesIQResource.Data?>(null)
    /**
     * replay = 1 lets a screen that subscribes late still receive the latest state, such as
     * Failed.
     */
    private val syncStates = MutableSharedFlow<SyncState>(replay = 1)

    /** The article last received; null before the first sync. */
    val current: SalesIQResource.Data? get() = resource.value

    /** The article each time it comes or changes. */
    fun resources(): Flow<SalesIQResource.Data?> = resource.filterNotNull()

    fun syncStates(): Flow<SyncState> = syncStates

    /** Fetches the article: Synced with it, Deleted when the server no longer has it, else Failed. */
    suspend fun sync(articleId: String?) {
        syncStates.emit(SyncState.Syncing)
        val answer = withContext(Dispatchers.IO) { ResourcesRemote.article(articleId) }
        // A failed fetch keeps the article already held rather than clearing it.
        if (answer.data != null) {
            resource.value = answer.data
        }
        // For example, 404 with no data gives Deleted, while -1 from a network error or a 500
        // gives Failed.
        syncStates.emit(if (answer.data != null) SyncState.Synced else if (answer.status == HttpURLConnection.HTTP_NOT_FOUND) SyncState.Deleted else SyncState.Failed)
    }

    /** The visitor's vote on the article; the article with its new counts, or null when it failed. */
    suspend fun rate(articleId: String?, liked: Boolean): SalesIQResource.Data? {
        val answer = withContext(Dispatchers.IO) {
            ResourcesRemote.action(ZohoSalesIQ.ResourceType.Articles, articleId, if (liked) "liked" else "disliked")
        }
        // A failed vote leaves the held article unchanged.
        return answer.data?.also { resource.value = it }
    }
}
