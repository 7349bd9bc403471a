/*
 * Single-method callback for the response of the EMI calculation task.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.QuickPayResponse;

/**
 * Receives the outcome of an EMI calculation.
 */
public interface EmiListener {

    void onEmiResponse(QuickPayResponse response);
}
