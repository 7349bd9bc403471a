/*
 * Immutable request body: the sign-in token and the option's pgId are fixed at construction, and
 * getPostData writes them as a two-key JSON object.
 */
package com.payu.india.Model;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Withdraws the consent to keep one saved payment option (its pgId) of the signed-in user.
 */
public class DeleteSavedOptionsRequest {

    private final String token;
    private final String pgId;

    public DeleteSavedOptionsRequest(String token, String pgId) {
        this.token = token;
        this.pgId = pgId;
    }

    /** The request's JSON body. */
    public String getPostData() {
        // The map comes from a HashMap, so the key order in the output string is not guaranteed.
        HashMap<String, Object> body = new HashMap<>();
        body.put("token", token);
        body.put("pgId", pgId);
        return new JSONObject(body).toString();
    }
}
