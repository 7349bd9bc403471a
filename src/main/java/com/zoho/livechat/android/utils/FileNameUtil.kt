package com.zoho.livechat.android.utils

import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.io.File

object FileNameUtil {

    /** The SDK's file of that name, in the app's files. */
    @JvmStatic
    fun getFileFromDisk(name: String): File = File(MobilistenInitProvider.getAppContext().filesDir, name)
}
