package com.zoho.livechat.android;

/**
 * The chat SDK's colours (R.color), as the SDK's code names them.
 */
public abstract class ColorRes {
    public static final int colorAccent = R.color.colorAccent;
    public static final int siq_chat_card_button_backgroundcolor = R.color.siq_chat_card_button_backgroundcolor;
    public static final int siq_chat_card_multipleselection_selected_backgroundcolor = R.color.siq_chat_card_multipleselection_selected_backgroundcolor;
    public static final int siq_chat_card_slider_indicator_backgroundcolor = R.color.siq_chat_card_slider_indicator_backgroundcolor;
    public static final int siq_chat_card_slider_thumbcolor = R.color.siq_chat_card_slider_thumbcolor;
    public static final int siq_chat_message_backgroundcolor_operator = R.color.siq_chat_message_backgroundcolor_operator;
    public static final int siq_chat_message_bubble_color_operator = R.color.siq_chat_message_bubble_color_operator;
    public static final int siq_chat_message_bubble_color_visitor = R.color.siq_chat_message_bubble_color_visitor;
    public static final int siq_chat_message_inputcard_sendbutton_iconcolor = R.color.siq_chat_message_inputcard_sendbutton_iconcolor;
    public static final int siq_chat_message_textcolor_operator = R.color.siq_chat_message_textcolor_operator;
    public static final int siq_chat_message_textcolor_visitor = R.color.siq_chat_message_textcolor_visitor;
    public static final int siq_chat_password_visibility_iconcolor = R.color.siq_chat_password_visibility_iconcolor;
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
    public static final int siq_dropdown_downarrow_iconcolor = R.color.siq_dropdown_downarrow_iconcolor;
    public static final int siq_edit_reply_layout_background = R.color.siq_edit_reply_layout_background;
    public static final int siq_forms_phone_code_list_text_color = R.color.siq_forms_phone_code_list_text_color;
    public static final int siq_load_more_message_side_lines_color = R.color.siq_load_more_message_side_lines_color;
    public static final int siq_article_category_list_item_background_color = R.color.siq_article_category_list_item_background_color;
    public static final int siq_article_department_list_item_background_color = R.color.siq_article_department_list_item_background_color;
    public static final int siq_articles_listitem_backgroundcolor = R.color.siq_articles_listitem_backgroundcolor;
    public static final int siq_chat_image_gif_icon_color = R.color.siq_chat_image_gif_icon_color;
    public static final int siq_chat_message_bulletcolor = R.color.siq_chat_message_bulletcolor;
    public static final int siq_chat_message_linkcolor = R.color.siq_chat_message_linkcolor;
    public static final int siq_conversation_item_message_status_read = R.color.siq_conversation_item_message_status_read;
    public static final int siq_conversation_item_message_status_sending = R.color.siq_conversation_item_message_status_sending;
    public static final int siq_conversation_item_message_status_sent = R.color.siq_conversation_item_message_status_sent;
    public static final int siq_conversation_listitem_backgroundcolor = R.color.siq_conversation_listitem_backgroundcolor;
    public static final int siq_conversation_status_backgroundcolor = R.color.siq_conversation_status_backgroundcolor;
    public static final int siq_conversation_subtitle_queue_text_color = R.color.siq_conversation_subtitle_queue_text_color;
    public static final int siq_conversation_subtitle_textcolor = R.color.siq_conversation_subtitle_textcolor;
    public static final int siq_conversation_timer_iconcolor = R.color.siq_conversation_timer_iconcolor;
    public static final int siq_conversation_timer_textcolor = R.color.siq_conversation_timer_textcolor;
    public static final int siq_conversation_unreadbadge_backgroundcolor = R.color.siq_conversation_unreadbadge_backgroundcolor;
    public static final int siq_text_tertiary_color = R.color.siq_text_tertiary_color;
    public static final int siq_toolbar_iconcolor = R.color.siq_toolbar_iconcolor;
}
