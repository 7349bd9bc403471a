/*
 * Small helpers used across the SDK. They reach Android only through the application context from
 * MobilistenInitProvider, so without that context each one falls back to a default: no toast,
 * false, the caller's default, or a write that is skipped. The reader and writer objects share one
 * private SharedPreferences file and key every entry by the enum constant's name, so a value
 * written for a key through CommonPreferencesWriter is what CommonPreferencesReader returns for
 * that key.
 */
package com.zoho.livechat.android.utils

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.coroutines.AppCoroutineScopes
import com.zoho.livechat.android.modules.common.result.ApiResult
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.CommonPreferencesKey
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlinx.coroutines.launch

object MobilistenUtil {

    /** Shows the message, from any thread; nothing for none. */
    @JvmStatic
    fun showToast(message: String?) {
        // The check runs on the caller's thread before anything is launched, so an empty message
        // never schedules a coroutine.
        if (message.isNullOrEmpty()) return
        AppCoroutineScopes.getApplicationScope().launch {
            Toast.makeText(MobilistenInitProvider.getAppContext(), message, Toast.LENGTH_SHORT).show()
        }
    }

    @JvmStatic
    fun showToast(@StringRes message: Int) {
        // The resource is resolved through the app context; with no context the lookup yields
        // null, which the String overload drops.
        showToast(MobilistenInitProvider.getAppContext()?.getString(message))
    }

    /** Whether the app lays out right to left. */
    @JvmStatic
    fun isRtl(): Boolean =
        MobilistenInitProvider.getAppContext()?.resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /** Whether the portal keeps this visitor from the SDK ("sdk_restricted"). */
    @JvmStatic
    fun isSdkRestricted(): Boolean = ChatConfig.getPreferences()?.getBoolean("sdk_restricted", false) ?: false

    /**
     * Returns the same singleton object on every call; JvmStatic lets Java call it on the class
     * without going through INSTANCE.
     */
    @JvmStatic
    fun getCommonPreferencesReader(): CommonPreferencesReader = CommonPreferencesReader

    @JvmStatic
    fun getCommonPreferencesWriter(): CommonPreferencesWriter = CommonPreferencesWriter

    /**
     * The file is looked up again on every read and write rather than held. A null result before
     * the context exists is what makes the reader fall back and the writer skip.
     */
    private fun commonPreferences(): SharedPreferences? =
        MobilistenInitProvider.getAppContext()?.getSharedPreferences("siq_common_preferences", Context.MODE_PRIVATE)

    /** Reads the common preferences; without a started SDK it answers the defaults. */
    object CommonPreferencesReader {
        // The default comes back both when there is no context and when the key was never written.
        fun getString(key: CommonPreferencesKey, default: String?): String? = commonPreferences()?.getString(key.name, default) ?: default

        // The result is always wrapped in ApiResult.Success, so callers never see a failure here;
        // with no context they get Success(default).
        fun getBoolean(key: CommonPreferencesKey, default: Boolean): ApiResult<Boolean> =
            ApiResult.Success(commonPreferences()?.getBoolean(key.name, default) ?: default)

        // Without a context the comparison with true turns null into false.
        fun contains(key: CommonPreferencesKey): ApiResult<Boolean> = ApiResult.Success(commonPreferences()?.contains(key.name) == true)
    }

    object CommonPreferencesWriter {
        /**
         * apply makes the value visible to later reads at once and saves it to disk in the
         * background; with no context the write is silently dropped.
         */
        fun putString(key: CommonPreferencesKey, value: String) {
            commonPreferences()?.edit()?.putString(key.name, value)?.apply()
        }

        fun putBoolean(key: CommonPreferencesKey, value: Boolean) {
            commonPreferences()?.edit()?.putBoolean(key.name, value)?.apply()
        }
    }
}
