/*
 * Same pattern as ColorIds for the card form's ten view ids: they are assigned in the static block
 * and are therefore not compile-time constants. Each expiry id has a CVV counterpart, so code can
 * treat the two fields alike.
 */
package com.payu.ui;

/**
 * Exposes R.id ids of the card form as static fields, read from R once, when this class is first
 * initialised.
 */
public abstract class ViewIds {
    public static final int etCvv;
    public static final int etExpiry;
    public static final int ivToolTipCvv;
    public static final int ivToolTipExpiry;
    public static final int rlCvv;
    public static final int rlExpiry;
    public static final int tvCvv;
    public static final int tvErrorCvv;
    public static final int tvErrorExpiry;
    public static final int tvExpiry;

    static {
        etCvv = R.id.etCvv;
        etExpiry = R.id.etExpiry;
        ivToolTipCvv = R.id.ivToolTipCvv;
        ivToolTipExpiry = R.id.ivToolTipExpiry;
        rlCvv = R.id.rlCvv;
        rlExpiry = R.id.rlExpiry;
        tvCvv = R.id.tvCvv;
        tvErrorCvv = R.id.tvErrorCvv;
        tvErrorExpiry = R.id.tvErrorExpiry;
        tvExpiry = R.id.tvExpiry;
    }
}
