/*
 * Immutable request body holding one mobile number, which getPostData writes as a single-key JSON
 * object, building the string again on each call.
 */
package com.payu.india.Model.QuickPay;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks for a sign-in OTP for a mobile number (sent, or sent again).
 */
public class OtpRequest {

    private final String mobile;

    public OtpRequest(String mobile) {
        this.mobile = mobile;
    }

    /** The request's JSON body. */
    public String getPostData() {
        HashMap<String, Object> body = new HashMap<>();
        body.put("mobile", mobile);
        return new JSONObject(body).toString();
    }
}
