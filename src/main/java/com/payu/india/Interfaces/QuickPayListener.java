package com.payu.india.Interfaces;

import com.payu.india.Model.QuickPayResponse;

/**
 * Receives the outcomes of the sign-in and quick pay tasks.
 */
public interface QuickPayListener {

    /** The saved payment options and tiles. */
    void onQuickPayResponse(QuickPayResponse response);

    /** An OTP sent or sent again: the result is the OTP session's uuid. */
    void onResult(QuickPayResponse response);

    /** An OTP verified: the result is the sign-in token. */
    void onVerifyOtpResponse(QuickPayResponse response);
}
