/*
 * Formats byte counts in binary units and timestamps as 24-hour times.
 */
@file:JvmName("FileSizeFormatter")

package com.zoho.salesiqembed.ktx

import android.text.format.DateFormat
import java.util.Locale

/** A file's size as people read it: 512 B, 1.5 KB, 2.0 MB. */
fun formatFileSize(size: Long): String = when {
    size < 1024 -> "$size B"
    // Locale.US keeps the decimal point: 1536 bytes give 1.5 KB.
    size < 1024 * 1024 -> String.format(Locale.US, "%.1f KB", size / 1024.0)
    else -> String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024))
}

/** The time of day of a moment, as the chat shows its messages' times. */
fun formatTime(time: Long): String = DateFormat.format("HH:mm", time).toString()
