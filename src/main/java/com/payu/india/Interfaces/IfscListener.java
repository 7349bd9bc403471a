/*
 * Single-method callback that the IFSC lookup task hands its response to.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.QuickPayResponse;

/**
 * Receives the outcome of an IFSC lookup.
 */
public interface IfscListener {

    void onIfscResponse(QuickPayResponse response);
}
