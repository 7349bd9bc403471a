package com.payu.ui;

/**
 * Exposes R.drawable ids as static fields, read from R once, when this class is first initialised.
 */
public abstract class DrawableIds {
    public static final int payu_rounded_corner_image_for_edittext;

    static {
        payu_rounded_corner_image_for_edittext = R.drawable.payu_rounded_corner_image_for_edittext;
    }
}
