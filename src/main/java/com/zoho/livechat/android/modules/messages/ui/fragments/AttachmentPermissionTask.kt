/*
 * Runs the attachment action picked by requestCode: 301 opens a system chooser for any openable
 * file type, and 302 opens the camera or sends the user to the permission settings. Any other code
 * does nothing, and each branch returns at its end so only one action runs.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.zoho.livechat.android.utils.PermissionHelper
import com.zoho.salesiqembed.ktx.isValid

internal class AttachmentPermissionTask(
        private val requestCode: Int,
        private val fragment: ChatMessagesFragment
) {
    fun invoke() {
        // File attachment request
        if (requestCode == 301) {
            if (fragment.activity.isValid()) {
                val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
                chooseFile.setType("*/*")
                chooseFile.addCategory(Intent.CATEGORY_OPENABLE)
                // Started from the activity, so the chosen file's result reaches the activity's
                // onActivityResult with request code 0.
                try {
                    fragment.activity?.startActivityForResult(
                            Intent.createChooser(chooseFile, "Select a File to Upload"), 0
                    )
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(fragment.activity, "Please install a File Manager.", Toast.LENGTH_SHORT).show()
                }
            }
            return
        }

        // Camera request
        if (requestCode == 302) {
            when {
                // The camera opens only once permission is granted; on LOLLIPOP_MR1 and below it
                // was granted at install.
                fragment.activity.isValid() && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || ContextCompat.checkSelfPermission(
                        fragment.requireActivity(),
                        Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED) -> fragment.openCamera()
                // Reached when the activity is invalid or the camera permission is not held;
                // settings open only if no rationale would be shown, otherwise nothing happens.
                !fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) -> PermissionHelper.showPermissionSettings(Manifest.permission.CAMERA)
            }
            return
        }
    }
}
