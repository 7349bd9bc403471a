/*
 * Copies two theme attribute ids from R.attr into static int constants, so callers read them
 * through this class rather than through R directly.
 */
package com.zoho.livechat.android;

/**
 * The chat SDK's theme attributes (R.attr), as the SDK's code names them.
 */
public abstract class AttrRes {
    public static final int siq_dialog_negative_button_background_color = R.attr.siq_dialog_negative_button_background_color;
    public static final int siq_dialog_positive_button_background_color = R.attr.siq_dialog_positive_button_background_color;
}
