package com.zoho.livechat.android;

/**
 * The chat SDK's colours (R.color), as the SDK's code names them.
 */
public abstract class ColorRes {
    public static final int colorAccent = R.color.colorAccent;
    public static final int siq_chat_message_bubble_color_operator = R.color.siq_chat_message_bubble_color_operator;
    public static final int siq_chat_message_bubble_color_visitor = R.color.siq_chat_message_bubble_color_visitor;
    public static final int siq_chat_message_textcolor_operator = R.color.siq_chat_message_textcolor_operator;
    public static final int siq_chat_message_textcolor_visitor = R.color.siq_chat_message_textcolor_visitor;
    public static final int siq_chat_queuebanner_position_backgroundcolor = R.color.siq_chat_queuebanner_position_backgroundcolor;
    public static final int siq_chat_queuebanner_position_subtitle_textcolor = R.color.siq_chat_queuebanner_position_subtitle_textcolor;
    public static final int siq_chat_queuebanner_position_textcolor = R.color.siq_chat_queuebanner_position_textcolor;
    public static final int siq_chat_queuebanner_subtitle_textcolor = R.color.siq_chat_queuebanner_subtitle_textcolor;
    public static final int siq_chat_queuebanner_title_textcolor = R.color.siq_chat_queuebanner_title_textcolor;
    public static final int siq_chat_record_timer_indicatorcolor = R.color.siq_chat_record_timer_indicatorcolor;
    public static final int siq_chat_record_timer_textcolor = R.color.siq_chat_record_timer_textcolor;
    public static final int siq_chat_recordbutton_backgroundcolor = R.color.siq_chat_recordbutton_backgroundcolor;
    public static final int siq_chat_recordslide_iconcolor = R.color.siq_chat_recordslide_iconcolor;
    public static final int siq_chat_recordslide_textcolor = R.color.siq_chat_recordslide_textcolor;
    public static final int siq_chat_reopenbutton_backgroundcolor = R.color.siq_chat_reopenbutton_backgroundcolor;
    public static final int siq_chillie_red = R.color.siq_chillie_red;
    public static final int siq_edit_reply_layout_background = R.color.siq_edit_reply_layout_background;
    public static final int siq_load_more_message_side_lines_color = R.color.siq_load_more_message_side_lines_color;
    public static final int siq_backgroundcolor = R.color.siq_backgroundcolor;
    public static final int siq_chat_card_button_backgroundcolor = R.color.siq_chat_card_button_backgroundcolor;
    public static final int siq_chat_card_button_iconcolor = R.color.siq_chat_card_button_iconcolor;
    public static final int siq_chat_card_links_iconcolor = R.color.siq_chat_card_links_iconcolor;
    public static final int siq_chat_card_video_fileprovider_textcolor = R.color.siq_chat_card_video_fileprovider_textcolor;
    public static final int siq_chat_card_video_fileprovider_title_textcolor = R.color.siq_chat_card_video_fileprovider_title_textcolor;
    public static final int siq_chat_image_bordercolor_operator = R.color.siq_chat_image_bordercolor_operator;
    public static final int siq_chat_message_backgroundcolor_operator = R.color.siq_chat_message_backgroundcolor_operator;
    public static final int siq_chat_message_time_textcolor_operator = R.color.siq_chat_message_time_textcolor_operator;
    public static final int siq_scrollingindicator_backgroundcolor = R.color.siq_scrollingindicator_backgroundcolor;
}
