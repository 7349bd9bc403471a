/*
 * Immutable request body carrying a bank code and an amount, which getPostData writes as a two-key
 * JSON object.
 */
package com.payu.india.Model;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks for the monthly instalments of an amount with a bank's EMI.
 */
public class EmiRequest {

    private final String bankCode;
    private final double amount;

    public EmiRequest(String bankCode, double amount) {
        this.bankCode = bankCode;
        this.amount = amount;
    }

    /** The request's JSON body. */
    public String getPostData() {
        HashMap<String, Object> body = new HashMap<>();
        body.put("bankCode", bankCode);
        // The amount is boxed as a Double, so the JSON carries a number, not a string.
        body.put("amount", amount);
        return new JSONObject(body).toString();
    }
}
