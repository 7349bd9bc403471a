/*
 * Immutable pairing of a date string with the Gson array of its slots; getSlots returns that same
 * JsonArray, so changes to it are seen by every holder.
 */
package com.zoho.livechat.android.models;

import com.google.gson.JsonArray;

/**
 * A date of the time-slot card and the slots offered on it ("9:30am").
 */
public class TimeSlotItem {

    private final String date;
    private final JsonArray slots;

    public TimeSlotItem(String date, JsonArray slots) {
        this.date = date;
        this.slots = slots;
    }

    public String getDate() {
        return date;
    }

    public JsonArray getSlots() {
        return slots;
    }
}
