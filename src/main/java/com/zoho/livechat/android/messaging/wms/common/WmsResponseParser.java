/*
 * Turns JSON text into plain Java collections. parse reads one JSON value and convert walks it
 * recursively, turning arrays into ArrayLists, objects into Hashtables and JSON null into Java
 * null, while other values pass through.
 */
package com.zoho.livechat.android.messaging.wms.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class WmsResponseParser {

    /**
     * Parses a server response, JSON text, into ArrayLists (arrays), Hashtables (objects, whose null
     * members are left out) and their plain values.
     */
    public static Object parse(String response) throws JSONException {
        // nextValue reads only the first JSON value, so a bare string or number at the top level
        // comes back as itself, unwrapped.
        return convert(new JSONTokener(response).nextValue());
    }

    private static Object convert(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Hashtable<String, Object> map = new Hashtable<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object member = convert(object.get(key));
                // Hashtable cannot hold null values, so members that were JSON null are dropped
                // here, whereas an array keeps them as null entries.
                if (member != null) {
                    map.put(key, member);
                }
            }
            return map;
        }
        // JSONObject.NULL is a sentinel object, so it is compared by identity and becomes Java
        // null; strings, numbers and booleans are returned as they are.
        return value == JSONObject.NULL ? null : value;
    }
}
