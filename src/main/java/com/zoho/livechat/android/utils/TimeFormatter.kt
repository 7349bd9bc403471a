/*
 * Turns counts of seconds or milliseconds into short display strings. Minutes do not wrap at 60,
 * so 3700 seconds reads "61:40", and the pattern is formatted in the default locale.
 */
package com.zoho.livechat.android.utils

import java.text.DateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

object TimeFormatter {

    /** A duration in seconds as minutes and seconds, e.g. 95 as "01:35". */
    @JvmStatic
    fun formatDuration(seconds: Long): String = String.format("%02d:%02d", TimeUnit.SECONDS.toMinutes(seconds), seconds % 60)

    /** The time of day of a timestamp in milliseconds, in the device's short form. */
    @JvmStatic
    fun formatTimestamp(time: Long): String = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(time))
}
