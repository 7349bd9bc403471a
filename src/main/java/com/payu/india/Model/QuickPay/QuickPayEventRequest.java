/*
 * Immutable request body holding the sign-in token, which onVerifyOtpResponse's result supplies,
 * written by getPostData as a single-key JSON object.
 */
package com.payu.india.Model.QuickPay;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks for the saved payment options and tiles of the user whom the sign-in token names.
 */
public class QuickPayEventRequest {

    private final String token;

    public QuickPayEventRequest(String token) {
        this.token = token;
    }

    /** The request's JSON body. */
    public String getPostData() {
        HashMap<String, Object> body = new HashMap<>();
        body.put("token", token);
        return new JSONObject(body).toString();
    }
}
