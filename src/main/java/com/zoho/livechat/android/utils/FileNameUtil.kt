package com.zoho.livechat.android.utils

import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.io.File

object FileNameUtil {

    /** The SDK's file of that name, in the app's files. */
    @JvmStatic
    fun getFileFromDisk(name: String): File = File(MobilistenInitProvider.getAppContext().filesDir, name)

    /** The name a message's file is kept under: its message's id, then its own name. */
    @JvmStatic
    fun getFileName(name: String?, messageId: Long): String = "${messageId}_$name"
}
