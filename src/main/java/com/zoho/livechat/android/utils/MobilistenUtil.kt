package com.zoho.livechat.android.utils

import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import com.zoho.livechat.android.coroutines.AppCoroutineScopes
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlinx.coroutines.launch

object MobilistenUtil {

    /** Shows the message, from any thread; nothing for none. */
    @JvmStatic
    fun showToast(message: String?) {
        if (message.isNullOrEmpty()) return
        AppCoroutineScopes.getApplicationScope().launch {
            Toast.makeText(MobilistenInitProvider.getAppContext(), message, Toast.LENGTH_SHORT).show()
        }
    }

    @JvmStatic
    fun showToast(@StringRes message: Int) {
        showToast(MobilistenInitProvider.getAppContext()?.getString(message))
    }

    /** Whether the app lays out right to left. */
    @JvmStatic
    fun isRtl(): Boolean =
        MobilistenInitProvider.getAppContext()?.resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL
}
