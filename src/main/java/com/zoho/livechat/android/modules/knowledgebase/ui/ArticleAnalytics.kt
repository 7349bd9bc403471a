/*
 * Reports a visitor's action by launching the matching ResourcesRemote.action on the application
 * scope with the IO dispatcher. track returns at once, and the server's Answer is never passed
 * back.
 */
package com.zoho.livechat.android.modules.knowledgebase.ui

import com.zoho.livechat.android.coroutines.AppCoroutineScopes
import com.zoho.livechat.android.modules.knowledgebase.data.remote.ResourcesRemote
import com.zoho.salesiqembed.ZohoSalesIQ
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Tells the server what the visitor did with a resource, which counts it (an opened article's views). */
object ArticleAnalytics {

    enum class ArticleAnalyticsEvent(val action: String) {
        /**
         * action is the exact string posted to the server.
         */
        Opened("opened")
    }

    fun track(type: ZohoSalesIQ.ResourceType, event: ArticleAnalyticsEvent, id: String?) {
        AppCoroutineScopes.getApplicationScope().launch(Dispatchers.IO) {
            ResourcesRemote.action(type, id, event.action)
        }
    }
}
