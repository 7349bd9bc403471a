/*
 * Single-method callback that the BIN lookup task hands its response to.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.QuickPayResponse;

/**
 * Receives the outcome of a card BIN lookup.
 */
public interface BinLookupListener {

    void onBinLookupResponse(QuickPayResponse response);
}
