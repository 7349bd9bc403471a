/*
 * Request envelope: the environment is fixed at construction, while the body and extra params are
 * set afterward and stay null until then. A task needs data set before it sends.
 */
package com.payu.india.Model;

import java.util.HashMap;

/**
 * What a task sends: the environment that picks the host (0 production, 2 sandbox; the postservice
 * tasks also know 1 test and 3 mobiledev), the request body, and extra params for the balance check.
 */
public class QuickPayRequest {

    private final int environment;
    private String data;
    private HashMap<String, String> extraParams;

    /**
     * There is no default environment; every caller must choose one.
     */
    public QuickPayRequest(int environment) {
        this.environment = environment;
    }

    public int getEnvironment() {
        return environment;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public HashMap<String, String> getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }
}
