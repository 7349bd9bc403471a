/*
 * Exposes four array resource ids from this module's R class as public static int constants. They
 * are copied once in the static initializer when the class first loads.
 */
package com.payu.commonui;

public abstract class CommonUiIds {
    public static final int com_google_android_gms_fonts_certs;
    public static final int com_google_android_gms_fonts_certs_dev;
    public static final int com_google_android_gms_fonts_certs_prod;
    public static final int userCancellationFeedback;

    static {
        com_google_android_gms_fonts_certs = R.array.com_google_android_gms_fonts_certs;
        com_google_android_gms_fonts_certs_dev = R.array.com_google_android_gms_fonts_certs_dev;
        com_google_android_gms_fonts_certs_prod = R.array.com_google_android_gms_fonts_certs_prod;
        userCancellationFeedback = R.array.userCancellationFeedback;
    }
}
