/*
 * Sends a UTS trigger for a visitor and screen through UtsRemoteDataSource and returns the
 * response as an ApiResult. The request is skipped when that visitor id already succeeded on this
 * instance and force is false.
 */
package com.zoho.livechat.android.modules.uts.data

import android.app.Application
import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.uts.data.remote.UtsRemoteDataSource
import com.zoho.livechat.android.modules.uts.data.repository.UtsTriggerRepository
import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's UtsTriggerRepository: it sends a visitor's UTS trigger to the chat server. A visitor
 * that was triggered already is triggered again only when forced.
 */
class UTSRepository private constructor(private val application: Application?) : UtsTriggerRepository {

    private val remote by lazy { UtsRemoteDataSource() }
    /**
     * Visitor ids whose trigger succeeded. The set lives in this instance only, so a new instance
     * starts empty.
     */
    private val triggeredVisitors = ConcurrentHashMap.newKeySet<String>()

    override suspend fun triggerVisitor(screenName: String, uvid: String, force: Boolean): ApiResult<Any?> =
        if (!force && uvid in triggeredVisitors) {
            ApiResult.Success(null)
        } else {
            // Only a successful response records the id, so a failed trigger is sent again on the
            // next call even when it is not forced.
            remote.sendUtsRequest(screenName, uvid).toApiResult()
                .also { if (it.isSuccess) triggeredVisitors.add(uvid) }
        }

    companion object {
        /**
         * getInstance is synchronized and returns this cached repository only when it is given the
         * same Application object, compared by identity, with null matching null. Any other
         * application builds a new repository that replaces this one, with an empty set of
         * triggered visitors.
         */
        private var instance: UTSRepository? = null

        /**
         * One repository for the application.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(application: Application?): UTSRepository =
            instance?.takeIf { it.application === application } ?: UTSRepository(application).also { instance = it }
    }
}
