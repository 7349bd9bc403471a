/*
 * Immutable pair of offer key and amount; getPostData renders them as a JSON object with the keys
 * offerKey and amount.
 */
package com.payu.india.Model.validateOffer;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks whether an offer holds for a transaction amount, and its discount.
 */
public class ValidateOfferRequest {

    private final String offerKey;
    private final double amount;

    public ValidateOfferRequest(String offerKey, double amount) {
        this.offerKey = offerKey;
        this.amount = amount;
    }

    /** The request's JSON body. */
    public String getPostData() {
        // Built fresh on every call, and the order of the two keys in the text follows the map's
        // iteration.
        HashMap<String, Object> body = new HashMap<>();
        body.put("offerKey", offerKey);
        // Boxed as a Double, so it is written as a JSON number, not as a string.
        body.put("amount", amount);
        return new JSONObject(body).toString();
    }
}
