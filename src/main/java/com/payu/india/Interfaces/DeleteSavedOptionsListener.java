/*
 * Single-method callback for the delete task; implementations must handle a null response.
 */
package com.payu.india.Interfaces;

import com.payu.india.Model.QuickPayResponse;

/**
 * Receives the outcome of deleting a saved payment option: null when the call failed.
 */
public interface DeleteSavedOptionsListener {

    void onDeleteSavedOptionsResponse(QuickPayResponse response);
}
