package com.zoho.livechat.android;

/**
 * The chat SDK's colours (R.color), as the SDK's code names them.
 */
public abstract class ColorRes {
    public static final int colorAccent = R.color.colorAccent;
    public static final int siq_backgroundcolor = R.color.siq_backgroundcolor;
    public static final int siq_chat_audio_action_icon_background_color_operator_with_comment = R.color.siq_chat_audio_action_icon_background_color_operator_with_comment;
    public static final int siq_chat_audio_action_icon_background_color_visitor_with_comment = R.color.siq_chat_audio_action_icon_background_color_visitor_with_comment;
    public static final int siq_chat_audio_action_icon_color_operator_with_comment = R.color.siq_chat_audio_action_icon_color_operator_with_comment;
    public static final int siq_chat_audio_action_icon_color_visitor_with_comment = R.color.siq_chat_audio_action_icon_color_visitor_with_comment;
    public static final int siq_chat_audio_actionicon_backgroundcolor_operator = R.color.siq_chat_audio_actionicon_backgroundcolor_operator;
    public static final int siq_chat_audio_actionicon_backgroundcolor_visitor = R.color.siq_chat_audio_actionicon_backgroundcolor_visitor;
    public static final int siq_chat_audio_actioniconcolor_operator = R.color.siq_chat_audio_actioniconcolor_operator;
    public static final int siq_chat_audio_actioniconcolor_visitor = R.color.siq_chat_audio_actioniconcolor_visitor;
    public static final int siq_chat_audio_seekbar_color_operator_with_comment = R.color.siq_chat_audio_seekbar_color_operator_with_comment;
    public static final int siq_chat_audio_seekbar_color_visitor_with_comment = R.color.siq_chat_audio_seekbar_color_visitor_with_comment;
    public static final int siq_chat_audio_seekbar_thumb_color_operator_with_comment = R.color.siq_chat_audio_seekbar_thumb_color_operator_with_comment;
    public static final int siq_chat_audio_seekbar_thumb_color_visitor_with_comment = R.color.siq_chat_audio_seekbar_thumb_color_visitor_with_comment;
    public static final int siq_chat_audio_seekbar_thumbcolor_operator = R.color.siq_chat_audio_seekbar_thumbcolor_operator;
    public static final int siq_chat_audio_seekbar_thumbcolor_visitor = R.color.siq_chat_audio_seekbar_thumbcolor_visitor;
    public static final int siq_chat_audio_seekbarcolor_operator = R.color.siq_chat_audio_seekbarcolor_operator;
    public static final int siq_chat_audio_seekbarcolor_visitor = R.color.siq_chat_audio_seekbarcolor_visitor;
    public static final int siq_chat_audio_timer_text_color_operator_with_comment = R.color.siq_chat_audio_timer_text_color_operator_with_comment;
    public static final int siq_chat_audio_timer_text_color_visitor_with_comment = R.color.siq_chat_audio_timer_text_color_visitor_with_comment;
    public static final int siq_chat_audio_timertextcolor_operator = R.color.siq_chat_audio_timertextcolor_operator;
    public static final int siq_chat_audio_timertextcolor_visitor = R.color.siq_chat_audio_timertextcolor_visitor;
    public static final int siq_chat_card_rating_star_selected_color = R.color.siq_chat_card_rating_star_selected_color;
    public static final int siq_chat_card_rating_star_unselected_color = R.color.siq_chat_card_rating_star_unselected_color;
    public static final int siq_chat_file_actionicon_backgroundcolor_operator = R.color.siq_chat_file_actionicon_backgroundcolor_operator;
    public static final int siq_chat_file_actionicon_backgroundcolor_visitor = R.color.siq_chat_file_actionicon_backgroundcolor_visitor;
    public static final int siq_chat_file_actioniconcolor_operator = R.color.siq_chat_file_actioniconcolor_operator;
    public static final int siq_chat_file_actioniconcolor_visitor = R.color.siq_chat_file_actioniconcolor_visitor;
    public static final int siq_chat_file_separatorcolor_operator = R.color.siq_chat_file_separatorcolor_operator;
    public static final int siq_chat_file_separatorcolor_visitor = R.color.siq_chat_file_separatorcolor_visitor;
    public static final int siq_chat_filename_textcolor_operator = R.color.siq_chat_filename_textcolor_operator;
    public static final int siq_chat_filename_textcolor_visitor = R.color.siq_chat_filename_textcolor_visitor;
    public static final int siq_chat_filesize_textcolor_operator = R.color.siq_chat_filesize_textcolor_operator;
    public static final int siq_chat_filesize_textcolor_visitor = R.color.siq_chat_filesize_textcolor_visitor;
    public static final int siq_chat_filetype_textcolor_operator = R.color.siq_chat_filetype_textcolor_operator;
    public static final int siq_chat_filetype_textcolor_visitor = R.color.siq_chat_filetype_textcolor_visitor;
    public static final int siq_chat_log_buttonlayout_background_color = R.color.siq_chat_log_buttonlayout_background_color;
    public static final int siq_chat_message_backgroundcolor_operator = R.color.siq_chat_message_backgroundcolor_operator;
    public static final int siq_chat_message_backgroundcolor_visitor = R.color.siq_chat_message_backgroundcolor_visitor;
    public static final int siq_chat_message_bubble_color_operator = R.color.siq_chat_message_bubble_color_operator;
    public static final int siq_chat_message_bubble_color_visitor = R.color.siq_chat_message_bubble_color_visitor;
    public static final int siq_chat_message_textcolor_operator = R.color.siq_chat_message_textcolor_operator;
    public static final int siq_chat_message_textcolor_visitor = R.color.siq_chat_message_textcolor_visitor;
    public static final int siq_chat_message_time_textcolor_operator = R.color.siq_chat_message_time_textcolor_operator;
    public static final int siq_chat_message_time_textcolor_visitor = R.color.siq_chat_message_time_textcolor_visitor;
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
    public static final int siq_file_message_background_color = R.color.siq_file_message_background_color;
    public static final int siq_load_more_message_side_lines_color = R.color.siq_load_more_message_side_lines_color;
}
