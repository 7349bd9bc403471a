package com.zoho.livechat.android;

/**
 * The chat SDK's drawables (R.drawable), as the SDK's code names them.
 */
public abstract class DrawableIds {
    public static final int ic_salesiq_copy = R.drawable.ic_salesiq_copy;
    public static final int ic_salesiq_delete = R.drawable.ic_salesiq_delete;
    public static final int ic_salesiq_edit = R.drawable.ic_salesiq_edit;
    public static final int ic_salesiq_reply = R.drawable.ic_salesiq_reply;
    public static final int salesiq_ic_resend = R.drawable.salesiq_ic_resend;
    public static final int siq_message_status_sending = R.drawable.siq_message_status_sending;
    public static final int siq_message_status_sent = R.drawable.siq_message_status_sent;
    public static final int siq_mobilisten_alert_dialog_background_with_rounded_corners = R.drawable.siq_mobilisten_alert_dialog_background_with_rounded_corners;
}
