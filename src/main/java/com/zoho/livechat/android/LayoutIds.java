package com.zoho.livechat.android;

/**
 * The chat SDK's layouts (R.layout), as the SDK's code names them.
 */
public abstract class LayoutIds {
    public static final int siq_activity_chat = R.layout.siq_activity_chat;
    public static final int siq_fragment_chat = R.layout.siq_fragment_chat;
    public static final int siq_item_empty = R.layout.siq_item_empty;
    public static final int siq_item_info_message = R.layout.siq_item_info_message;
    public static final int siq_item_load_more = R.layout.siq_item_load_more;
    public static final int siq_item_message = R.layout.siq_item_message;
    public static final int siq_item_typing = R.layout.siq_item_typing;
    public static final int siq_item_card_links = R.layout.siq_item_card_links;
    public static final int siq_item_card_carousel = R.layout.siq_item_card_carousel;
    public static final int siq_item_card_articles = R.layout.siq_item_card_articles;
    public static final int siq_item_card_display = R.layout.siq_item_card_display;
    public static final int siq_widget_actions_item = R.layout.siq_widget_actions_item;
    public static final int siq_widget_articles_item = R.layout.siq_widget_articles_item;
    public static final int siq_widget_images_item = R.layout.siq_widget_images_item;
    public static final int siq_widget_links_item = R.layout.siq_widget_links_item;
    public static final int siq_item_card_multiple_product = R.layout.siq_item_card_multiple_product;
    public static final int siq_item_innerview_mutiple_product = R.layout.siq_item_innerview_mutiple_product;
    public static final int siq_item_resource = R.layout.siq_item_resource;
    public static final int siq_fragment_card_detail = R.layout.siq_fragment_card_detail;
    public static final int siq_item_card_image = R.layout.siq_item_card_image;
    public static final int siq_item_card_calendar = R.layout.siq_item_card_calendar;
}
