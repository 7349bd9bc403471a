/*
 * Adds response reading and JSON field getters to PayuUtils for the answers of connections made by
 * getHttpsApiConnection.
 */
package com.payu.india.Payu;

import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Reads the gateway's answers; the connection helpers are PayuUtils'.
 */
public class SdkUtils extends PayuUtils {

    /** The answer's body: from the error stream when its status is an error. */
    public static StringBuffer readResponse(HttpsURLConnection connection) throws IOException {
        // getResponseCode waits for the answer. The error stream can be null, which leaves the
        // buffer empty.
        InputStream stream = connection.getResponseCode() < 400 ? connection.getInputStream()
                : connection.getErrorStream();
        StringBuffer body = new StringBuffer();
        if (stream != null) {
            body.append(new String(stream.readAllBytes(), "UTF-8"));
            closeStream(stream);
        }
        return body;
    }

    /** An amount, a number or a numeric string; 0 when the object or the key is missing. */
    public static double getAmount(JSONObject object, String key) {
        // optDouble also parses numeric strings: "12.50" gives 12.5, and other text gives 0.
        return object == null ? 0 : object.optDouble(key, 0);
    }

    /** The key's text, or null when it is missing or JSON null. */
    public static String getStringValue(JSONObject object, String key) {
        // Unlike getAmount, object must not be null here.
        return object.isNull(key) ? null : object.optString(key);
    }
}
