/*
 * Sends the visitor to the system's details screen for this app. The permission name is only
 * written to the log and is not passed to the settings screen.
 */
package com.zoho.livechat.android.utils

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.zoho.livechat.android.provider.MobilistenInitProvider

object PermissionHelper {

    /** Opens the app's settings, where the visitor can grant a permission refused for good. */
    @JvmStatic
    fun showPermissionSettings(permission: String) {
        val context = MobilistenInitProvider.getAppContext()
        LiveChatUtil.log("Permission needed: $permission")
        // The package URI selects this app's own page. NEW_TASK is required because the activity
        // is started from the application context, not from an activity.
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
