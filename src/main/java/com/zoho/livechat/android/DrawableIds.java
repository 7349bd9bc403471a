package com.zoho.livechat.android;

/**
 * The chat SDK's drawables (R.drawable), as the SDK's code names them.
 */
public abstract class DrawableIds {
    public static final int ic_pause = R.drawable.ic_pause;
    public static final int ic_play = R.drawable.ic_play;
    public static final int ic_salesiq_file_filled = R.drawable.ic_salesiq_file_filled;
    public static final int salesiq_download_arrow = R.drawable.salesiq_download_arrow;
    public static final int salesiq_ic_resend = R.drawable.salesiq_ic_resend;
    public static final int salesiq_vector_cancel_light = R.drawable.salesiq_vector_cancel_light;
    public static final int salesiq_vector_star = R.drawable.salesiq_vector_star;
    public static final int siq_message_status_sending = R.drawable.siq_message_status_sending;
    public static final int siq_message_status_sent = R.drawable.siq_message_status_sent;
}
