/*
 * File helpers: paths in the app's files and cache folders, the names files are stored under, and
 * image sizes.
 */
package com.zoho.livechat.android.utils

import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.io.File
import java.io.IOException
import java.io.InputStream

object FileNameUtil {

    /** The SDK's file of that name, in the app's files. */
    @JvmStatic
    fun getFileFromDisk(name: String): File = File(MobilistenInitProvider.getAppContext().filesDir, name)

    /** The name a file is kept under: its message's id or the time, then the file's own name. */
    @JvmStatic
    fun getFileName(name: String?, id: Long): String = id.toString() + "_" + File(name.orEmpty()).name

    /** Copies the stream into the app's cache under that name; null when it cannot be written. */
    @JvmStatic
    fun writeFileToCacheDirectory(input: InputStream, name: String): File? = try {
        // Both streams are closed even on failure, and an existing file of that name is
        // overwritten.
        File(MobilistenInitProvider.getAppContext().cacheDir, name).also { file -> input.use { file.outputStream().use(it::copyTo) } }
    } catch (e: IOException) {
        LiveChatUtil.log(e)
        null
    }

    /** An image's size, when its bounds could be read. */
    @JvmStatic
    fun getDimensions(width: Int, height: Int): Message.Attachment.Dimension? =
        if (width > 0 && height > 0) Message.Attachment.Dimension(width, height) else null
}
