/*
 * Saves notification preferences to ChatConfig's shared preferences and remembers how the save
 * went. updatePreferences writes the enabled flag and the map, turned into a JSON object string,
 * in one edit on the IO dispatcher. It then folds the outcome into an ApiResult, which it also
 * keeps for getLastResult.
 */
package com.zoho.livechat.android.modules.notifications.data

import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.notifications.domain.repositories.NotificationPreferencesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The SDK's NotificationPreferencesRepository: it keeps the visitor's notification preferences,
 * and whether notifications are on, in the SDK's settings.
 */
class NotificationPreferencesDataRepository private constructor() : NotificationPreferencesRepository {

    /**
     * Written after every update and read from any thread, hence volatile; it is null until the
     * first updatePreferences call.
     */
    @Volatile
    private var lastResult: ApiResult<Map<*, *>>? = null

    override fun getLastResult(): ApiResult<Map<*, *>>? = lastResult

    override suspend fun updatePreferences(preferences: Map<*, *>, enabled: Boolean): ApiResult<Map<*, *>> =
        withContext(Dispatchers.IO) {
            // An exception thrown while building the JSON or writing becomes an Error with a null
            // code and the exception's message. Otherwise the Success carries the same map that
            // was passed in.
            runCatching {
                ChatConfig.getPreferences().edit()
                    .putBoolean(NOTIFICATIONS_ENABLED, enabled)
                    .putString(NOTIFICATION_PREFERENCES, JSONObject(preferences).toString())
                    .commit()
            }
        }.fold({ ApiResult.Success(preferences) }, { ApiResult.Error(null, it.message, it) })
            .also { lastResult = it }

    companion object {
        const val NOTIFICATIONS_ENABLED = "notifications_enabled"
        const val NOTIFICATION_PREFERENCES = "notification_preferences"

        /**
         * The constructor is private, so this lazily built object is the only instance.
         */
        @JvmStatic
        val instance: NotificationPreferencesDataRepository by lazy { NotificationPreferencesDataRepository() }
    }
}
