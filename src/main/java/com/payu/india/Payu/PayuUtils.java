/*
 * Sends the tasks' HTTPS requests. The two form-post helpers turn params into a RequestFactory,
 * and getHttpsApiConnection applies that request to a connection and writes its body. The caller
 * reads the answer from the returned connection. getPaymentType is a separate mapping from payment
 * modes to payment types.
 */
package com.payu.india.Payu;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens the tasks' HTTPS connections and closes their streams.
 */
public class PayuUtils {

    /**
     * Sends the request: its method, content type and headers, then its body if it is a POST. The
     * answer's status and body are read from the connection it returns.
     */
    public static HttpsURLConnection getHttpsApiConnection(RequestFactory request) throws IOException {
        // The cast holds only for an https URL; an http one throws ClassCastException.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(request.url).openConnection();
        connection.setRequestMethod(request.method.name());
        if (request.contentType != null) {
            connection.setRequestProperty("Content-Type", request.contentType);
        }
        // Headers are set after the content type, so a header named Content-Type replaces it. Null
        // values, such as a hash HashGenerator does not hold, are left out.
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            if (header.getValue() != null) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // A GET never sends a body, even when postData is set. setDoOutput must come before
        // getOutputStream, which connects, so every property is already in place by then.
        if (request.method == RequestFactory.HttpMethod.POST && request.postData != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.postData.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    /** Posts form params ("name=value&...") to a postservice URL. */
    public static HttpsURLConnection getPostConnection(String url, String postParams) throws IOException {
        return getHttpsApiConnection(new RequestFactory.RequestBuilder().setHttpMethod(RequestFactory.HttpMethod.POST)
                .setUrl(url).setPostData(postParams).setContentType("application/x-www-form-urlencoded").build());
    }

    /** Posts form params with the extra params appended to them. */
    public static HttpsURLConnection getPostConnectionWithExtraParams(String url, String postParams,
            HashMap<String, String> extraParams) throws IOException {
        StringBuilder params = new StringBuilder(postParams);
        if (extraParams != null) {
            for (Map.Entry<String, String> param : extraParams.entrySet()) {
                // Only the extras are encoded; postParams is appended as given. For example, "a=1"
                // with {b: "x y"} gives "a=1&b=x+y". A null key or value throws
                // NullPointerException.
                params.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        return getPostConnection(url, params.toString());
    }

    public static void closeStream(InputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
            // A failed close is logged and swallowed, so callers need no handler of their own.
            Log.d("PayuUtils", "closeStream " + e.getMessage());
        }
    }

    /** The payment type of a tile's payment mode ("cc", "nb", "upi", ...). */
    public static String getPaymentType(String paymentMode) {
        // A null paymentMode throws NullPointerException here. Unknown modes are upper-cased, so
        // "upi" gives "UPI".
        switch (paymentMode) {
            case "cc":
            case "dc":
                return "CARD";
            case "nb":
                return "NET_BANKING";
            case "cashcard":
            case "wallet":
                return "WALLET";
            default:
                return paymentMode.toUpperCase();
        }
    }
}
