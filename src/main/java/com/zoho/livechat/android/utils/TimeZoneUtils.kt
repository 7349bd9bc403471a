/*
 * Describes time zones as string maps built by one private helper, so the current zone, the
 * filtered list and the index lookup all use the same keys.
 */
package com.zoho.livechat.android.utils

import java.util.Locale
import java.util.TimeZone

/** The time zones as maps of their "id", "name", "gmt" offset ("GMT+05:30") and "tz_name" (the id). */
object TimeZoneUtils {

    private fun toMap(zone: TimeZone): Map<String, String> {
        // rawOffset is in milliseconds and leaves out daylight saving; 19800000 becomes 330
        // minutes and then "GMT+05:30".
        val minutes = zone.rawOffset / 60000
        // The sign is taken once and the parts use the absolute value, so -210 minutes prints
        // "GMT-03:30" rather than "-3:-30".
        val gmt = String.format(Locale.ENGLISH, "GMT%s%02d:%02d", if (minutes < 0) "-" else "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)
        return mapOf("id" to zone.id, "name" to zone.getDisplayName(Locale.ENGLISH), "gmt" to gmt, "tz_name" to zone.id)
    }

    @JvmStatic
    fun getCurrentTimezone(): Map<String, String> = toMap(TimeZone.getDefault())

    /** Every zone, or those whose id or name holds the (lower-case) query. */
    @JvmStatic
    fun getTimezones(query: String?): ArrayList<Map<String, String>> = TimeZone.getAvailableIDs()
        .map { toMap(TimeZone.getTimeZone(it)) }
        .filter { query.isNullOrEmpty() || it.getValue("id").lowercase().contains(query) || it.getValue("name").lowercase().contains(query) }
        .toCollection(ArrayList())

    /**
     * An id not in the list gives -1, which the coercion turns into 0, so the first zone is
     * picked.
     */
    @JvmStatic
    fun indexOfTimezone(timezones: List<Map<String, String>>, id: String): Int = timezones.indexOfFirst { it["id"] == id }.coerceAtLeast(0)
}
