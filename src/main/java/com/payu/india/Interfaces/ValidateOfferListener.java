/*
 * Single-method callback that the offer validation task hands its response to.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.QuickPayResponse;

/**
 * Receives the outcome of validating an offer.
 */
public interface ValidateOfferListener {

    void onValidateOfferResponse(QuickPayResponse response);
}
