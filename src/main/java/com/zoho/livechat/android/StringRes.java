package com.zoho.livechat.android;

/**
 * The chat SDK's texts (R.string), as the SDK's code names them.
 */
public abstract class StringRes {
    public static final int abc_search_hint = R.string.abc_search_hint;
    public static final int livechat_gdpr_chatconsent_accept = R.string.livechat_gdpr_chatconsent_accept;
    public static final int livechat_gdpr_chatconsent_decline = R.string.livechat_gdpr_chatconsent_decline;
    public static final int livechat_gdpr_googletranslate_concent = R.string.livechat_gdpr_googletranslate_concent;
    public static final int livechat_gdpr_googletranslate_concent_title = R.string.livechat_gdpr_googletranslate_concent_title;
    public static final int livechat_gdpr_learnmore = R.string.livechat_gdpr_learnmore;
    public static final int livechat_message_typingindicator = R.string.livechat_message_typingindicator;
    public static final int livechat_messages_email_failure = R.string.livechat_messages_email_failure;
    public static final int livechat_messages_email_success = R.string.livechat_messages_email_success;
    public static final int livechat_messages_feedback_hint = R.string.livechat_messages_feedback_hint;
    public static final int livechat_messages_feedback_rating_happy = R.string.livechat_messages_feedback_rating_happy;
    public static final int livechat_messages_feedback_rating_neutral = R.string.livechat_messages_feedback_rating_neutral;
    public static final int livechat_messages_feedback_rating_sad = R.string.livechat_messages_feedback_rating_sad;
    public static final int livechat_messages_feedback_response = R.string.livechat_messages_feedback_response;
    public static final int livechat_messages_feedback_send = R.string.livechat_messages_feedback_send;
    public static final int livechat_messages_feedback_thanks = R.string.livechat_messages_feedback_thanks;
    public static final int livechat_messages_file_defaultextn = R.string.livechat_messages_file_defaultextn;
    public static final int livechat_messages_operator_typing = R.string.livechat_messages_operator_typing;
    public static final int livechat_messages_prechatform_inline_button = R.string.livechat_messages_prechatform_inline_button;
    public static final int livechat_messages_prechatform_traditional_email_error = R.string.livechat_messages_prechatform_traditional_email_error;
    public static final int livechat_messages_prechatform_traditional_name_error = R.string.livechat_messages_prechatform_traditional_name_error;
    public static final int livechat_messages_prechatform_traditional_phone_error = R.string.livechat_messages_prechatform_traditional_phone_error;
    public static final int livechat_requestlog_info = R.string.livechat_requestlog_info;
    public static final int livechat_widgets_calendar_timezone = R.string.livechat_widgets_calendar_timezone;
    public static final int livechat_widgets_done = R.string.livechat_widgets_done;
    public static final int livechat_widgets_input_password_error = R.string.livechat_widgets_input_password_error;
    public static final int livechat_widgets_input_url_error = R.string.livechat_widgets_input_url_error;
    public static final int livechat_widgets_timeslot_button = R.string.livechat_widgets_timeslot_button;
    public static final int livechat_widgets_timezone_current = R.string.livechat_widgets_timezone_current;
    public static final int minimum_selections_are_required = R.string.minimum_selections_are_required;
    public static final int mobilisten_chat_connected_to_operator_or_bot = R.string.mobilisten_chat_connected_to_operator_or_bot;
    public static final int mobilisten_common_okay = R.string.mobilisten_common_okay;
    public static final int mobilisten_conversation_unavailable = R.string.mobilisten_conversation_unavailable;
    public static final int siq_chat_title = R.string.siq_chat_title;
    public static final int articles_views_many = R.string.articles_views_many;
    public static final int articles_views_one = R.string.articles_views_one;
    public static final int livechat_chat_queue_banner_title = R.string.livechat_chat_queue_banner_title;
    public static final int livechat_conversation_endchat_timer = R.string.livechat_conversation_endchat_timer;
    public static final int livechat_conversation_filetype_audio = R.string.livechat_conversation_filetype_audio;
    public static final int livechat_conversation_filetype_gif = R.string.livechat_conversation_filetype_gif;
    public static final int livechat_conversation_filetype_image = R.string.livechat_conversation_filetype_image;
    public static final int livechat_conversation_filetype_others = R.string.livechat_conversation_filetype_others;
    public static final int livechat_conversation_filetype_video = R.string.livechat_conversation_filetype_video;
    public static final int livechat_conversation_in_dept = R.string.livechat_conversation_in_dept;
    public static final int livechat_conversation_status = R.string.livechat_conversation_status;
    public static final int livechat_conversation_subtitle_missed = R.string.livechat_conversation_subtitle_missed;
    public static final int livechat_conversation_subtitle_queue_position = R.string.livechat_conversation_subtitle_queue_position;
    public static final int livechat_conversation_subtitle_waiting_details = R.string.livechat_conversation_subtitle_waiting_details;
    public static final int livechat_conversation_with_attender = R.string.livechat_conversation_with_attender;
    public static final int livechat_messages_you = R.string.livechat_messages_you;
    public static final int livechat_operator_waiting_response = R.string.livechat_operator_waiting_response;
    public static final int mobilisten_article_has_been_deleted_or_disabled = R.string.mobilisten_article_has_been_deleted_or_disabled;
    public static final int mobilisten_article_no_views = R.string.mobilisten_article_no_views;
    public static final int mobilisten_operator_has_requested_for_app_log = R.string.mobilisten_operator_has_requested_for_app_log;
    public static final int mobilisten_this_message_has_been_deleted = R.string.mobilisten_this_message_has_been_deleted;
    public static final int siq_articles_count_many = R.string.siq_articles_count_many;
    public static final int siq_articles_count_single = R.string.siq_articles_count_single;
    public static final int siq_articles_sub_categories_count_one = R.string.siq_articles_sub_categories_count_one;
    public static final int siq_articles_sub_categories_counts = R.string.siq_articles_sub_categories_counts;
}
