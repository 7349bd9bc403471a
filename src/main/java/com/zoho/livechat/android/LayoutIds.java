package com.zoho.livechat.android;

/**
 * The chat SDK's layouts (R.layout), as the SDK's code names them.
 */
public abstract class LayoutIds {
    public static final int siq_activity_chat = R.layout.siq_activity_chat;
    public static final int siq_fragment_chat = R.layout.siq_fragment_chat;
    public static final int siq_item_audio = R.layout.siq_item_audio;
    public static final int siq_item_bot_file_upload = R.layout.siq_item_bot_file_upload;
    public static final int siq_item_empty = R.layout.siq_item_empty;
    public static final int siq_item_feedback = R.layout.siq_item_feedback;
    public static final int siq_item_file = R.layout.siq_item_file;
    public static final int siq_item_info_message = R.layout.siq_item_info_message;
    public static final int siq_item_load_more = R.layout.siq_item_load_more;
    public static final int siq_item_location = R.layout.siq_item_location;
    public static final int siq_item_log_button = R.layout.siq_item_log_button;
    public static final int siq_item_message = R.layout.siq_item_message;
    public static final int siq_item_rating = R.layout.siq_item_rating;
    public static final int siq_item_typing = R.layout.siq_item_typing;
}
