/*
 * Enumerates three preference keys for launcher visibility and drag dismissal; their declared
 * order gives them ordinals 0 to 2.
 */
package com.zoho.livechat.android.modules.commonpreferences.domain.entities

/** The SDK's own settings that outlive a session, stored under their names. */
enum class CommonPreferencesKey {
    CustomLauncherVisibilityMode,
    LauncherVisibilityMode,
    EnableDragDismissing
}
