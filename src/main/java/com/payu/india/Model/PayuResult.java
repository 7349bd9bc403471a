/*
 * Extends PostData with one result string; ApiResult subclasses it without additions, and
 * getResult returns null until setResult runs.
 */
package com.payu.india.Model;

import com.payu.paymentparamhelper.PostData;

/**
 * The outcome of a task: its code and status, and the result text (a message, or the value asked
 * for, such as the OTP session or the token).
 */
public class PayuResult extends PostData {

    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
