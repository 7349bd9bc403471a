/*
 * Wraps one field map of a visitor form, keeping its value (the only part that can change), its
 * default-value key and its locale. getDefaultValueResId looks the key up among the app's string
 * resources in the app package.
 */
package com.zoho.livechat.android.models;

import android.content.Context;

import com.zoho.livechat.android.provider.MobilistenInitProvider;

import java.util.Hashtable;

/**
 * A field of a visitor form: {"value": ..., "default_value_key": ..., "locale": ...}. The default
 * value key names a string resource.
 */
public class FormField {

    private String value;
    private final String defaultValueKey;
    private final String locale;

    public FormField(Hashtable<String, Object> field) {
        // A missing value becomes the empty string; a present one is turned to text, so 5 becomes
        // "5", and a Hashtable never yields null for a present key.
        value = field.containsKey("value") ? String.valueOf(field.get("value")) : "";
        // Absent members give null; a present member that is not a String makes these casts throw
        // ClassCastException.
        defaultValueKey = (String) field.get("default_value_key");
        locale = (String) field.get("locale");
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefaultValueKey() {
        return defaultValueKey;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * The string resource that the default value key names, or null when there is none.
     */
    public Integer getDefaultValueResId() {
        Context context = MobilistenInitProvider.getAppContext();
        // getIdentifier returns 0 when no string resource has that name, and that 0 is mapped to
        // null rather than returned as an id.
        int id = context.getResources().getIdentifier(defaultValueKey, "string", context.getPackageName());
        return id == 0 ? null : id;
    }
}
