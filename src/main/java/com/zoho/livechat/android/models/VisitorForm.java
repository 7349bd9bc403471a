/*
 * Builds a form from its parsed map: the type string and, when "fields" is a list, one FormField
 * per entry, kept in order.
 */
package com.zoho.livechat.android.models;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A visitor form as the server configures it: {"type": ..., "fields": [...]}.
 */
public class VisitorForm {

    private final String type;
    private final ArrayList<FormField> fields = new ArrayList<>();

    public VisitorForm(Hashtable<String, Object> form) {
        type = (String) form.get("type");
        Object fieldList = form.get("fields");
        // A missing "fields" member, or one that is not a list, leaves the list empty rather than
        // failing; an entry that is not a Hashtable makes the cast throw ClassCastException.
        if (fieldList instanceof ArrayList) {
            for (Object field : (ArrayList<?>) fieldList) {
                fields.add(new FormField((Hashtable<String, Object>) field));
            }
        }
    }

    public String getType() {
        return type;
    }

    public ArrayList<FormField> getFields() {
        // Returns the live list, so callers that add or remove entries change this form.
        return fields;
    }
}
