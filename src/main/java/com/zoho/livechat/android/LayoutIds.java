/*
 * Copies the SDK's layout resource ids from R.layout into static int constants, one per layout, so
 * other code reads them through this class. The class is abstract and holds no state or behavior;
 * each field equals its R.layout counterpart once the class has loaded. A layout needs a line here
 * only where code refers to it through LayoutIds.
 */
package com.zoho.livechat.android;

/**
 * The chat SDK's layouts (R.layout), as the SDK's code names them.
 */
public abstract class LayoutIds {
    /**
     * ItemMessageOperationBinding.bind reads the icon and title views of this layout, so those two
     * ids must stay in it.
     */
    public static final int item_message_operation = R.layout.item_message_operation;
    /**
     * MessageOperationBottomSheetBinding.bind expects sheet_container and recycler_view in this
     * layout; removing either leaves that binding's field null.
     */
    public static final int message_operation_bottom_sheet = R.layout.message_operation_bottom_sheet;
    /**
     * Each remaining field carries the same name as its resource, so a renamed layout needs its
     * constant renamed too, or this line no longer compiles.
     */
    public static final int siq_activity_chat = R.layout.siq_activity_chat;
    public static final int siq_dialog_fragment_timeslot = R.layout.siq_dialog_fragment_timeslot;
    public static final int siq_dialog_phone_countries = R.layout.siq_dialog_phone_countries;
    public static final int siq_fragment_chat = R.layout.siq_fragment_chat;
    public static final int siq_fragment_timezone_picker = R.layout.siq_fragment_timezone_picker;
    /**
     * Field order carries no meaning; nothing reads these by position.
     */
    public static final int siq_item_audio = R.layout.siq_item_audio;
    public static final int siq_item_bot_file_upload = R.layout.siq_item_bot_file_upload;
    public static final int siq_item_countries = R.layout.siq_item_countries;
    public static final int siq_item_empty = R.layout.siq_item_empty;
    public static final int siq_item_feedback = R.layout.siq_item_feedback;
    public static final int siq_item_file = R.layout.siq_item_file;
    public static final int siq_item_info_message = R.layout.siq_item_info_message;
    public static final int siq_item_input_dropdown = R.layout.siq_item_input_dropdown;
    public static final int siq_item_input_email = R.layout.siq_item_input_email;
    public static final int siq_item_input_name = R.layout.siq_item_input_name;
    public static final int siq_item_input_password = R.layout.siq_item_input_password;
    public static final int siq_item_input_phone = R.layout.siq_item_input_phone;
    public static final int siq_item_input_url = R.layout.siq_item_input_url;
    public static final int siq_item_load_more = R.layout.siq_item_load_more;
    public static final int siq_item_location = R.layout.siq_item_location;
    public static final int siq_item_log_button = R.layout.siq_item_log_button;
    public static final int siq_item_message = R.layout.siq_item_message;
    public static final int siq_item_option = R.layout.siq_item_option;
    public static final int siq_item_phrases = R.layout.siq_item_phrases;
    public static final int siq_item_rating = R.layout.siq_item_rating;
    public static final int siq_item_slider = R.layout.siq_item_slider;
    public static final int siq_item_timeslot = R.layout.siq_item_timeslot;
    public static final int siq_item_timeslot_card = R.layout.siq_item_timeslot_card;
    public static final int siq_item_timeslot_chip = R.layout.siq_item_timeslot_chip;
    public static final int siq_item_timezone = R.layout.siq_item_timezone;
    public static final int siq_item_typing = R.layout.siq_item_typing;
    /**
     * Every value is fixed once the class has loaded, since each field is static final.
     */
    public static final int siq_activity_salesiq = R.layout.siq_activity_salesiq;
    public static final int siq_fragment_article = R.layout.siq_fragment_article;
    public static final int siq_fragment_article_base = R.layout.siq_fragment_article_base;
    public static final int siq_fragment_card_detail = R.layout.siq_fragment_card_detail;
    public static final int siq_item_card_articles = R.layout.siq_item_card_articles;
    public static final int siq_item_card_calendar = R.layout.siq_item_card_calendar;
    public static final int siq_item_card_carousel = R.layout.siq_item_card_carousel;
    public static final int siq_item_card_display = R.layout.siq_item_card_display;
    public static final int siq_item_card_image = R.layout.siq_item_card_image;
    public static final int siq_item_card_links = R.layout.siq_item_card_links;
    public static final int siq_item_card_multiple_product = R.layout.siq_item_card_multiple_product;
    public static final int siq_item_innerview_mutiple_product = R.layout.siq_item_innerview_mutiple_product;
    public static final int siq_item_resource = R.layout.siq_item_resource;
    /**
     * These are resource ids, not views; a layout is built only when some caller inflates it with
     * one of them.
     */
    public static final int siq_widget_actions_item = R.layout.siq_widget_actions_item;
    public static final int siq_widget_articles_item = R.layout.siq_widget_articles_item;
    public static final int siq_widget_images_item = R.layout.siq_widget_images_item;
    public static final int siq_widget_links_item = R.layout.siq_widget_links_item;
}
