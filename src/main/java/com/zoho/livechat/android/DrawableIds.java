/*
 * Mirrors chat SDK drawable resource ids as static int fields of an abstract class, so code can
 * name them without going through R directly. Each field is initialised from the R.drawable field
 * with the identical name, and no field reads another. Renaming or deleting a drawable resource
 * therefore means editing the matching line here, or the class stops compiling.
 */
package com.zoho.livechat.android;

/**
 * The chat SDK's drawables (R.drawable), as the SDK's code names them.
 */
public abstract class DrawableIds {
    /**
     * Each field holds the same id value as its R.drawable counterpart, so passing either to a
     * resource lookup yields the same drawable.
     */
    public static final int ic_back_arrow = R.drawable.ic_back_arrow;
    public static final int ic_double_tick = R.drawable.ic_double_tick;
    public static final int ic_gif_box_black = R.drawable.ic_gif_box_black;
    public static final int ic_microphone = R.drawable.ic_microphone;
    public static final int ic_pause = R.drawable.ic_pause;
    public static final int ic_play = R.drawable.ic_play;
    public static final int ic_salesiq_article_filled = R.drawable.ic_salesiq_article_filled;
    public static final int ic_salesiq_articles = R.drawable.ic_salesiq_articles;
    /**
     * Light and dark variants are separate ids; nothing here picks between them, so each caller
     * chooses which one to use.
     */
    public static final int ic_salesiq_articles_dark = R.drawable.ic_salesiq_articles_dark;
    public static final int ic_salesiq_category = R.drawable.ic_salesiq_category;
    public static final int ic_salesiq_category_dark = R.drawable.ic_salesiq_category_dark;
    public static final int ic_salesiq_copy = R.drawable.ic_salesiq_copy;
    public static final int ic_salesiq_delete = R.drawable.ic_salesiq_delete;
    public static final int ic_salesiq_departments = R.drawable.ic_salesiq_departments;
    public static final int ic_salesiq_departments_dark = R.drawable.ic_salesiq_departments_dark;
    public static final int ic_salesiq_edit = R.drawable.ic_salesiq_edit;
    public static final int ic_salesiq_file_filled = R.drawable.ic_salesiq_file_filled;
    public static final int ic_salesiq_reply = R.drawable.ic_salesiq_reply;
    public static final int ic_tick = R.drawable.ic_tick;
    public static final int ic_timer = R.drawable.ic_timer;
    public static final int salesiq_download_arrow = R.drawable.salesiq_download_arrow;
    public static final int salesiq_failed_icon = R.drawable.salesiq_failed_icon;
    public static final int salesiq_ic_audio = R.drawable.salesiq_ic_audio;
    public static final int salesiq_ic_close = R.drawable.salesiq_ic_close;
    public static final int salesiq_ic_resend = R.drawable.salesiq_ic_resend;
    public static final int salesiq_ic_video = R.drawable.salesiq_ic_video;
    /**
     * The operator default image comes as a dark and a light id, kept as two independent fields.
     */
    public static final int salesiq_operator_default_dark = R.drawable.salesiq_operator_default_dark;
    public static final int salesiq_operator_default_light = R.drawable.salesiq_operator_default_light;
    public static final int salesiq_vector_bot = R.drawable.salesiq_vector_bot;
    public static final int salesiq_vector_cancel_light = R.drawable.salesiq_vector_cancel_light;
    public static final int salesiq_vector_image = R.drawable.salesiq_vector_image;
    public static final int salesiq_vector_star = R.drawable.salesiq_vector_star;
    public static final int salesiq_visibility = R.drawable.salesiq_visibility;
    public static final int salesiq_visibility_off = R.drawable.salesiq_visibility_off;
    /**
     * The sending and sent status drawables are distinct ids, so a caller swaps between them as a
     * message's state changes.
     */
    public static final int siq_message_status_sending = R.drawable.siq_message_status_sending;
    public static final int siq_message_status_sent = R.drawable.siq_message_status_sent;
    /**
     * These last entries fall outside the alphabetical order above; field order only sets
     * initialisation order, and since no field depends on another, reordering is harmless.
     */
    public static final int salesiq_actions_card_bg = R.drawable.salesiq_actions_card_bg;
    public static final int salesiq_linkicon_default = R.drawable.salesiq_linkicon_default;
    public static final int siq_mobilisten_alert_dialog_background_with_rounded_corners = R.drawable.siq_mobilisten_alert_dialog_background_with_rounded_corners;
}
