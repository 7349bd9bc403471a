/*
 * The ids are assigned in a static block, so they are not compile-time constants and cannot serve
 * as switch labels.
 */
package com.payu.ui;

/**
 * Exposes R.color ids as static fields, read from R once, when this class is first initialised.
 */
public abstract class ColorIds {
    public static final int one_payu_colorPrimary;
    public static final int payu_color_de350b;

    static {
        one_payu_colorPrimary = R.color.one_payu_colorPrimary;
        payu_color_de350b = R.color.payu_color_de350b;
    }
}
