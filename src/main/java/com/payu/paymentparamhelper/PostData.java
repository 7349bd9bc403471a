/*
 * Plain holder. A new instance already reads code 0 with a null status, so set both rather than
 * trust the defaults.
 */
package com.payu.paymentparamhelper;

/**
 * The outcome of a call: a code (0 on success) and a status ("SUCCESS" or "ERROR").
 */
public class PostData {

    private int code;
    private String status;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
