package com.zoho.livechat.android;

/**
 * The chat SDK's texts (R.string), as the SDK's code names them.
 */
public abstract class StringRes {
    public static final int livechat_gdpr_chatconsent_accept = R.string.livechat_gdpr_chatconsent_accept;
    public static final int livechat_gdpr_chatconsent_decline = R.string.livechat_gdpr_chatconsent_decline;
    public static final int livechat_gdpr_googletranslate_concent = R.string.livechat_gdpr_googletranslate_concent;
    public static final int livechat_gdpr_googletranslate_concent_title = R.string.livechat_gdpr_googletranslate_concent_title;
    public static final int livechat_gdpr_learnmore = R.string.livechat_gdpr_learnmore;
    public static final int livechat_message_typingindicator = R.string.livechat_message_typingindicator;
    public static final int livechat_messages_email_failure = R.string.livechat_messages_email_failure;
    public static final int livechat_messages_email_success = R.string.livechat_messages_email_success;
    public static final int livechat_messages_operator_typing = R.string.livechat_messages_operator_typing;
    public static final int mobilisten_chat_connected_to_operator_or_bot = R.string.mobilisten_chat_connected_to_operator_or_bot;
    public static final int mobilisten_common_okay = R.string.mobilisten_common_okay;
    public static final int mobilisten_conversation_unavailable = R.string.mobilisten_conversation_unavailable;
    public static final int siq_chat_title = R.string.siq_chat_title;
    public static final int livechat_common_article = R.string.livechat_common_article;
    public static final int livechat_message_timedout = R.string.livechat_message_timedout;
    public static final int livechat_widgets_calendar_schedule = R.string.livechat_widgets_calendar_schedule;
    public static final int mobilisten_article_has_been_deleted_or_disabled = R.string.mobilisten_article_has_been_deleted_or_disabled;
}
