/*
 * Immutable request body pairing the uuid from the send step with the entered OTP, which
 * getPostData writes as a two-key JSON object.
 */
package com.payu.india.Model.QuickPay;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Answers the OTP session that sending gave (its uuid) with the OTP the user received.
 */
public class VerifyOtpRequest {

    private final String uuid;
    private final String otp;

    public VerifyOtpRequest(String uuid, String otp) {
        this.uuid = uuid;
        this.otp = otp;
    }

    /** The request's JSON body. */
    public String getPostData() {
        HashMap<String, Object> body = new HashMap<>();
        body.put("uuid", uuid);
        body.put("otp", otp);
        return new JSONObject(body).toString();
    }
}
