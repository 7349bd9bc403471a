package com.zoho.livechat.android;

/**
 * The chat SDK's drawables (R.drawable), as the SDK's code names them.
 */
public abstract class DrawableIds {
    public static final int siq_message_status_sending = R.drawable.siq_message_status_sending;
    public static final int siq_message_status_sent = R.drawable.siq_message_status_sent;
    public static final int salesiq_actions_card_bg = R.drawable.salesiq_actions_card_bg;
    public static final int salesiq_linkicon_default = R.drawable.salesiq_linkicon_default;
    public static final int salesiq_operator_default_dark = R.drawable.salesiq_operator_default_dark;
    public static final int salesiq_operator_default_light = R.drawable.salesiq_operator_default_light;
}
