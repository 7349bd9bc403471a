/*
 * Immutable request body: the device model and Android id are fixed at construction, and
 * getPostData rebuilds them as a two-key JSON object on every call.
 */
package com.payu.india.Model;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks for the device id of a device, from its model and Android id.
 */
public class DeviceIdRequest {

    private final String deviceModel;
    private final String androidId;

    public DeviceIdRequest(String deviceModel, String androidId) {
        this.deviceModel = deviceModel;
        this.androidId = androidId;
    }

    /** The request's JSON body. */
    public String getPostData() {
        HashMap<String, Object> body = new HashMap<>();
        body.put("deviceModel", deviceModel);
        body.put("androidId", androidId);
        return new JSONObject(body).toString();
    }
}
