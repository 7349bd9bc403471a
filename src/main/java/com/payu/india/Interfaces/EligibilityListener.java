/*
 * Single-method callback that the eligibility check task hands its response to.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.QuickPayResponse;

/**
 * Receives the outcome of an eligibility check.
 */
public interface EligibilityListener {

    void onEligibilityResponse(QuickPayResponse response);
}
