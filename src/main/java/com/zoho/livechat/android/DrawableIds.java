package com.zoho.livechat.android;

/**
 * The chat SDK's drawables (R.drawable), as the SDK's code names them.
 */
public abstract class DrawableIds {
    public static final int ic_back_arrow = R.drawable.ic_back_arrow;
    public static final int salesiq_ic_close = R.drawable.salesiq_ic_close;
    public static final int salesiq_visibility = R.drawable.salesiq_visibility;
    public static final int salesiq_visibility_off = R.drawable.salesiq_visibility_off;
    public static final int siq_message_status_sending = R.drawable.siq_message_status_sending;
    public static final int siq_message_status_sent = R.drawable.siq_message_status_sent;
}
