/*
 * Holds int identifier constants, one per name, with no methods or other state. The names are
 * listed in ASCII order and the values rise strictly with them, with gaps, from 2131361808 to
 * 2131363671. Each field is a compile-time constant, so Java copies its value into any class that
 * reads it when that class is compiled. Changing a number here reaches such classes only after
 * they are recompiled. The class is abstract, so it cannot be instantiated.
 */
package com.valdano.intent.sdk;

/**
 * Every field is static and final, so nothing here changes at run time.
 */
public abstract class ResourceIds {
    /**
     * Comes before the custom actions because "clickable" sorts before "custom"; its value
     * 2131361808 is one below that of custom action 0.
     */
    public static final int accessibility_action_clickable_span = 2131361808;
    /**
     * The thirty-two custom actions are numbered 0 to 31 but ordered by name as text, so 1 is
     * followed by 10 to 19 and then 2. The values still step by one in the listed order, from
     * 2131361809 to 2131361840.
     */
    public static final int accessibility_custom_action_0 = 2131361809;
    public static final int accessibility_custom_action_1 = 2131361810;
    public static final int accessibility_custom_action_10 = 2131361811;
    public static final int accessibility_custom_action_11 = 2131361812;
    public static final int accessibility_custom_action_12 = 2131361813;
    public static final int accessibility_custom_action_13 = 2131361814;
    public static final int accessibility_custom_action_14 = 2131361815;
    public static final int accessibility_custom_action_15 = 2131361816;
    public static final int accessibility_custom_action_16 = 2131361817;
    public static final int accessibility_custom_action_17 = 2131361818;
    public static final int accessibility_custom_action_18 = 2131361819;
    public static final int accessibility_custom_action_19 = 2131361820;
    /**
     * Value 2131361821 follows 2131361820 of custom action 19, not custom action 1's 2131361810,
     * because the ordering is by name text.
     */
    public static final int accessibility_custom_action_2 = 2131361821;
    public static final int accessibility_custom_action_20 = 2131361822;
    public static final int accessibility_custom_action_21 = 2131361823;
    public static final int accessibility_custom_action_22 = 2131361824;
    public static final int accessibility_custom_action_23 = 2131361825;
    public static final int accessibility_custom_action_24 = 2131361826;
    public static final int accessibility_custom_action_25 = 2131361827;
    public static final int accessibility_custom_action_26 = 2131361828;
    public static final int accessibility_custom_action_27 = 2131361829;
    public static final int accessibility_custom_action_28 = 2131361830;
    public static final int accessibility_custom_action_29 = 2131361831;
    /**
     * Custom action 3 comes after 29, and its value 2131361832 is one above 2131361831.
     */
    public static final int accessibility_custom_action_3 = 2131361832;
    public static final int accessibility_custom_action_30 = 2131361833;
    public static final int accessibility_custom_action_31 = 2131361834;
    /**
     * Custom actions 4 to 9 take the last six consecutive values of the run, ending at 2131361840.
     */
    public static final int accessibility_custom_action_4 = 2131361835;
    public static final int accessibility_custom_action_5 = 2131361836;
    public static final int accessibility_custom_action_6 = 2131361837;
    public static final int accessibility_custom_action_7 = 2131361838;
    public static final int accessibility_custom_action_8 = 2131361839;
    public static final int accessibility_custom_action_9 = 2131361840;
    /**
     * There is a gap before this constant: 2131361845 minus 2131361840 is 5, so four numbers in
     * between have no name here.
     */
    public static final int action_bar = 2131361845;
    public static final int action_bar_activity_content = 2131361846;
    public static final int action_bar_container = 2131361847;
    public static final int action_bar_root = 2131361848;
    public static final int action_bar_spinner = 2131361849;
    public static final int action_bar_subtitle = 2131361850;
    public static final int action_bar_title = 2131361851;
    public static final int action_container = 2131361852;
    public static final int action_context_bar = 2131361853;
    public static final int action_divider = 2131361854;
    public static final int action_image = 2131361855;
    public static final int action_menu_divider = 2131361856;
    public static final int action_menu_presenter = 2131361857;
    public static final int action_mode_bar = 2131361858;
    public static final int action_mode_bar_stub = 2131361859;
    public static final int action_mode_close_button = 2131361860;
    /**
     * Skips 2131361861, the number one above the close button's 2131361860, so not every number in
     * the range is named.
     */
    public static final int action_text = 2131361862;
    public static final int actions = 2131361863;
    public static final int activity_chooser_view_content = 2131361864;
    public static final int add = 2131361866;
    public static final int alertTitle = 2131361870;
    public static final int app_icon = 2131361882;
    public static final int app_name = 2131361883;
    public static final int async = 2131361889;
    public static final int blocking = 2131361911;
    public static final int buttonPanel = 2131361954;
    public static final int checkbox = 2131361981;
    public static final int checked = 2131361982;
    public static final int chronometer = 2131361985;
    /**
     * The four circle names are ordered alphabetically as four, one, three, two, and their values
     * 2131361987 to 2131361990 follow that order rather than the numeric words.
     */
    public static final int circle_four = 2131361987;
    public static final int circle_one = 2131361988;
    public static final int circle_three = 2131361989;
    public static final int circle_two = 2131361990;
    /**
     * content and contentPanel hold adjacent values 2131362028 and 2131362029, since a name that
     * is a prefix of another sorts first.
     */
    public static final int content = 2131362028;
    public static final int contentPanel = 2131362029;
    public static final int custom = 2131362041;
    public static final int customPanel = 2131362042;
    public static final int decor_content_parent = 2131362052;
    public static final int default_activity_button = 2131362053;
    public static final int dialog_button = 2131362063;
    public static final int edit_query = 2131362099;
    public static final int error_container = 2131362115;
    public static final int error_message = 2131362116;
    public static final int expand_activities_button = 2131362141;
    public static final int expanded_menu = 2131362142;
    public static final int forever = 2131362167;
    public static final int fragment_container_view_tag = 2131362169;
    public static final int gridview = 2131362180;
    public static final int group_divider = 2131362181;
    public static final int home = 2131362198;
    public static final int icon = 2131362204;
    public static final int icon_group = 2131362206;
    public static final int image = 2131362211;
    public static final int info = 2131362223;
    public static final int italic = 2131362229;
    /**
     * line1 and line3 hold consecutive values 2131362311 and 2131362312, and no line2 is declared,
     * so the suffix does not match the value offset.
     */
    public static final int line1 = 2131362311;
    public static final int line3 = 2131362312;
    /**
     * listMode comes before list_item because uppercase 'M' (77) is below underscore (95) in
     * ASCII.
     */
    public static final int listMode = 2131362318;
    public static final int list_item = 2131362319;
    public static final int loading_animation = 2131362357;
    public static final int message = 2131362398;
    public static final int multiply = 2131362435;
    public static final int none = 2131362453;
    public static final int normal = 2131362454;
    /**
     * The three notification constants take the consecutive values 2131362456 to 2131362458.
     */
    public static final int notification_background = 2131362456;
    public static final int notification_main_column = 2131362457;
    public static final int notification_main_column_container = 2131362458;
    public static final int off = 2131362460;
    public static final int on = 2131362470;
    public static final int parentPanel = 2131362496;
    public static final int pay_via_text_view = 2131362506;
    public static final int phonepe_webview = 2131362526;
    public static final int progressBar = 2131362537;
    public static final int progress_circular = 2131362539;
    public static final int progress_horizontal = 2131362540;
    public static final int radio = 2131362542;
    public static final int right_icon = 2131362575;
    public static final int right_side = 2131362577;
    public static final int screen = 2131362677;
    public static final int scrollIndicatorDown = 2131362680;
    public static final int scrollIndicatorUp = 2131362681;
    public static final int scrollView = 2131362682;
    /**
     * The ten search constants form one unbroken run, 2131362691 through 2131362700.
     */
    public static final int search_badge = 2131362691;
    public static final int search_bar = 2131362692;
    public static final int search_button = 2131362693;
    public static final int search_close_btn = 2131362694;
    public static final int search_edit_frame = 2131362695;
    public static final int search_go_btn = 2131362696;
    public static final int search_mag_icon = 2131362697;
    public static final int search_plate = 2131362698;
    public static final int search_src_text = 2131362699;
    public static final int search_voice_btn = 2131362700;
    public static final int select_dialog_listview = 2131362704;
    public static final int shortcut = 2131362712;
    /**
     * The largest jump in the list comes just before this constant: from 2131362712 to 2131363286,
     * a difference of 574.
     */
    public static final int spacer = 2131363286;
    public static final int special_effects_controller_view_tag = 2131363287;
    public static final int split_action_bar = 2131363290;
    public static final int src_atop = 2131363295;
    public static final int src_in = 2131363296;
    public static final int src_over = 2131363297;
    public static final int submenuarrow = 2131363308;
    public static final int submit_area = 2131363309;
    public static final int tabMode = 2131363319;
    /**
     * The thirteen tag constants form a consecutive run from 2131363320 to 2131363332.
     */
    public static final int tag_accessibility_actions = 2131363320;
    public static final int tag_accessibility_clickable_spans = 2131363321;
    public static final int tag_accessibility_heading = 2131363322;
    public static final int tag_accessibility_pane_title = 2131363323;
    public static final int tag_on_apply_window_listener = 2131363324;
    public static final int tag_on_receive_content_listener = 2131363325;
    public static final int tag_on_receive_content_mime_types = 2131363326;
    public static final int tag_screen_reader_focusable = 2131363327;
    public static final int tag_state_description = 2131363328;
    public static final int tag_transition_group = 2131363329;
    public static final int tag_unhandled_key_event_manager = 2131363330;
    public static final int tag_unhandled_key_listeners = 2131363331;
    public static final int tag_window_insets_animation_callback = 2131363332;
    public static final int text = 2131363336;
    /**
     * text2 directly follows text at 2131363337, while textSpacerNoButtons skips ahead to
     * 2131363339.
     */
    public static final int text2 = 2131363337;
    public static final int textSpacerNoButtons = 2131363339;
    public static final int textSpacerNoTitle = 2131363340;
    public static final int time = 2131363365;
    public static final int title = 2131363368;
    public static final int titleDividerNoCustom = 2131363369;
    public static final int title_template = 2131363373;
    public static final int topPanel = 2131363377;
    /**
     * This is the second-largest gap in the list: 2131363617 is 240 above topPanel's 2131363377.
     */
    public static final int unchecked = 2131363617;
    public static final int uniform = 2131363618;
    public static final int up = 2131363623;
    public static final int view_tree_lifecycle_owner = 2131363653;
    /**
     * The number 2131363654 falls between the lifecycle owner and saved-state entries and has no
     * name here.
     */
    public static final int view_tree_saved_state_registry_owner = 2131363655;
    public static final int view_tree_view_model_store_owner = 2131363656;
    public static final int visible_removing_fragment_view_tag = 2131363660;
    /**
     * This is the highest value in the list, 2131363671; Java itself requires neither the name nor
     * the value ordering, so an entry added out of order still compiles.
     */
    public static final int wrap_content = 2131363671;
}
