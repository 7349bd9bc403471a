/*
 * Callback taking the picked time zone as a map of string fields.
 */
package com.zoho.livechat.android.ui.listener;

import java.util.Map;

/**
 * Takes the time zone the visitor picked: its "id", "name", "gmt" and "tz_name".
 */
public interface TimeZoneListener {
    void onTimezoneSelected(Map<String, String> timezoneInfo);
}
