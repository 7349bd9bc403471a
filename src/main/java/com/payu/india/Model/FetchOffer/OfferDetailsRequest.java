/*
 * Immutable request body holding one amount, which getPostData writes as a single-key JSON object
 * with a numeric value.
 */
package com.payu.india.Model.FetchOffer;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks for the offers on a transaction amount.
 */
public class OfferDetailsRequest {

    private final double amount;

    public OfferDetailsRequest(double amount) {
        this.amount = amount;
    }

    /** The request's JSON body. */
    public String getPostData() {
        HashMap<String, Object> body = new HashMap<>();
        body.put("amount", amount);
        return new JSONObject(body).toString();
    }
}
