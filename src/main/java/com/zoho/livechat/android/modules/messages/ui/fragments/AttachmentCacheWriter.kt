/*
 * Copies an attachment stream into the cache directory, naming the file from the given file name
 * and timestamp.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import com.zoho.livechat.android.utils.FileNameUtil
import java.io.File
import java.io.InputStream

internal suspend fun attachmentCacheWriter(
    inputStream: InputStream,
    fileName: String,
    fileTimeStamp: Long,
): File? = FileNameUtil.writeFileToCacheDirectory(inputStream, FileNameUtil.getFileName(fileName, fileTimeStamp))
