package com.zoho.livechat.android;

/**
 * The chat SDK's layouts (R.layout), as the SDK's code names them.
 */
public abstract class LayoutIds {
    public static final int item_message_operation = R.layout.item_message_operation;
    public static final int message_operation_bottom_sheet = R.layout.message_operation_bottom_sheet;
    public static final int siq_activity_chat = R.layout.siq_activity_chat;
    public static final int siq_fragment_chat = R.layout.siq_fragment_chat;
    public static final int siq_item_empty = R.layout.siq_item_empty;
    public static final int siq_item_info_message = R.layout.siq_item_info_message;
    public static final int siq_item_load_more = R.layout.siq_item_load_more;
    public static final int siq_item_message = R.layout.siq_item_message;
    public static final int siq_item_typing = R.layout.siq_item_typing;
}
