/*
 * Single-method callback for the response of the balance check task.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.QuickPayResponse;

/**
 * Receives the outcome of a card balance check.
 */
public interface BalanceListener {

    void onBalanceResponse(QuickPayResponse response);
}
