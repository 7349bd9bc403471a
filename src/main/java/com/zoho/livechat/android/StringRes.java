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
    public static final int livechat_feedback_hint = R.string.livechat_feedback_hint;
    public static final int livechat_feedback_send = R.string.livechat_feedback_send;
    public static final int livechat_feedback_title = R.string.livechat_feedback_title;
    public static final int livechat_message_status_copy = R.string.livechat_message_status_copy;
    public static final int livechat_message_status_delete = R.string.livechat_message_status_delete;
    public static final int livechat_message_status_resend = R.string.livechat_message_status_resend;
    public static final int livechat_requestlog_negative_button = R.string.livechat_requestlog_negative_button;
    public static final int livechat_requestlog_positive_button = R.string.livechat_requestlog_positive_button;
    public static final int livechat_requestlog_title = R.string.livechat_requestlog_title;
    public static final int livechat_message_typingindicator = R.string.livechat_message_typingindicator;
    public static final int livechat_messages_email_failure = R.string.livechat_messages_email_failure;
    public static final int livechat_messages_email_success = R.string.livechat_messages_email_success;
    public static final int livechat_messages_operator_typing = R.string.livechat_messages_operator_typing;
    public static final int mobilisten_attachment_size_exceeded = R.string.mobilisten_attachment_size_exceeded;
    public static final int mobilisten_attachment_upload_failed = R.string.mobilisten_attachment_upload_failed;
    public static final int mobilisten_chat_connected_to_operator_or_bot = R.string.mobilisten_chat_connected_to_operator_or_bot;
    public static final int mobilisten_common_okay = R.string.mobilisten_common_okay;
    public static final int mobilisten_conversation_unavailable = R.string.mobilisten_conversation_unavailable;
    public static final int mobilisten_delete_local_message_alert_dialog_message = R.string.mobilisten_delete_local_message_alert_dialog_message;
    public static final int mobilisten_delete_message_alert_dialog_message = R.string.mobilisten_delete_message_alert_dialog_message;
    public static final int mobilisten_delete_message_alert_dialog_negative_button = R.string.mobilisten_delete_message_alert_dialog_negative_button;
    public static final int mobilisten_delete_message_alert_dialog_positive_button = R.string.mobilisten_delete_message_alert_dialog_positive_button;
    public static final int mobilisten_delete_message_alert_dialog_title = R.string.mobilisten_delete_message_alert_dialog_title;
    public static final int mobilisten_message_delete_all = R.string.mobilisten_message_delete_all;
    public static final int mobilisten_message_resend_all = R.string.mobilisten_message_resend_all;
    public static final int mobilisten_message_status_edit = R.string.mobilisten_message_status_edit;
    public static final int mobilisten_message_status_reply = R.string.mobilisten_message_status_reply;
    public static final int siq_chat_title = R.string.siq_chat_title;
}
