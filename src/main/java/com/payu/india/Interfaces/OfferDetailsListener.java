/*
 * Single-method callback that gets the offer-fetch task's response through onResult.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.QuickPayResponse;

/**
 * Receives the offers for a transaction.
 */
public interface OfferDetailsListener {

    void onResult(QuickPayResponse response);
}
