/*
 * Maps drawable names to integer identifiers through public static final int fields of an
 * abstract, method-free class that callers read by name. Most fields are initialized with a
 * literal and are therefore compile-time constants, inlined into every class that references them.
 * Ten are blank finals assigned in the static initializer at the bottom, so their values are read
 * from this class at run time. Values ascend in declaration order, and each static-block value
 * slots between its neighbours, so every name here carries a distinct number.
 */
package com.google.android.material;

public abstract class DrawableResources {
  /**
   * From here the literals climb by one per line through abc_vector_test. That makes 2131230802
   * here and 2131230880 there the ends of a run of 79 consecutive values.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230802;
  public static final int abc_action_bar_item_background_material = 2131230803;
  public static final int abc_btn_borderless_material = 2131230804;
  public static final int abc_btn_check_material = 2131230805;
  public static final int abc_btn_check_material_anim = 2131230806;
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230807;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230808;
  public static final int abc_btn_colored_material = 2131230809;
  public static final int abc_btn_default_mtrl_shape = 2131230810;
  public static final int abc_btn_radio_material = 2131230811;
  public static final int abc_btn_radio_material_anim = 2131230812;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230813;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230814;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230815;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230816;
  public static final int abc_cab_background_internal_bg = 2131230817;
  public static final int abc_cab_background_top_material = 2131230818;
  public static final int abc_cab_background_top_mtrl_alpha = 2131230819;
  public static final int abc_control_background_material = 2131230820;
  public static final int abc_dialog_material_background = 2131230821;
  public static final int abc_edit_text_material = 2131230822;
  public static final int abc_ic_ab_back_material = 2131230823;
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230824;
  public static final int abc_ic_clear_material = 2131230825;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230826;
  public static final int abc_ic_go_search_api_material = 2131230827;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230828;
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230829;
  public static final int abc_ic_menu_overflow_material = 2131230830;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230831;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230832;
  public static final int abc_ic_menu_share_mtrl_alpha = 2131230833;
  public static final int abc_ic_search_api_material = 2131230834;
  public static final int abc_ic_voice_search_api_material = 2131230835;
  public static final int abc_item_background_holo_dark = 2131230836;
  public static final int abc_item_background_holo_light = 2131230837;
  public static final int abc_list_divider_material = 2131230838;
  public static final int abc_list_divider_mtrl_alpha = 2131230839;
  public static final int abc_list_focused_holo = 2131230840;
  public static final int abc_list_longpressed_holo = 2131230841;
  public static final int abc_list_pressed_holo_dark = 2131230842;
  public static final int abc_list_pressed_holo_light = 2131230843;
  public static final int abc_list_selector_background_transition_holo_dark = 2131230844;
  public static final int abc_list_selector_background_transition_holo_light = 2131230845;
  public static final int abc_list_selector_disabled_holo_dark = 2131230846;
  public static final int abc_list_selector_disabled_holo_light = 2131230847;
  public static final int abc_list_selector_holo_dark = 2131230848;
  public static final int abc_list_selector_holo_light = 2131230849;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230850;
  public static final int abc_popup_background_mtrl_mult = 2131230851;
  public static final int abc_ratingbar_indicator_material = 2131230852;
  public static final int abc_ratingbar_material = 2131230853;
  public static final int abc_ratingbar_small_material = 2131230854;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230855;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230856;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230857;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230858;
  public static final int abc_scrubber_track_mtrl_alpha = 2131230859;
  public static final int abc_seekbar_thumb_material = 2131230860;
  public static final int abc_seekbar_tick_mark_material = 2131230861;
  public static final int abc_seekbar_track_material = 2131230862;
  public static final int abc_spinner_mtrl_am_alpha = 2131230863;
  public static final int abc_spinner_textfield_background_material = 2131230864;
  public static final int abc_star_black_48dp = 2131230865;
  public static final int abc_star_half_black_48dp = 2131230866;
  public static final int abc_switch_thumb_material = 2131230867;
  public static final int abc_switch_track_mtrl_alpha = 2131230868;
  public static final int abc_tab_indicator_material = 2131230869;
  public static final int abc_tab_indicator_mtrl_alpha = 2131230870;
  public static final int abc_text_cursor_material = 2131230871;
  public static final int abc_text_select_handle_left_mtrl = 2131230872;
  public static final int abc_text_select_handle_middle_mtrl = 2131230873;
  public static final int abc_text_select_handle_right_mtrl = 2131230874;
  public static final int abc_textfield_activated_mtrl_alpha = 2131230875;
  public static final int abc_textfield_default_mtrl_alpha = 2131230876;
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230877;
  public static final int abc_textfield_search_default_mtrl_alpha = 2131230878;
  public static final int abc_textfield_search_material = 2131230879;
  public static final int abc_vector_test = 2131230880;
  /**
   * The run breaks here: the value jumps from 2131230880 to 2131230885. Later lines jump further,
   * so neighbouring names cannot be assumed to differ by one.
   */
  public static final int avd_hide_password = 2131230885;
  public static final int avd_show_password = 2131230886;
  public static final int btn_checkbox_checked_mtrl = 2131230894;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230895;
  public static final int btn_checkbox_unchecked_mtrl = 2131230896;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230897;
  public static final int btn_radio_off_mtrl = 2131230898;
  public static final int btn_radio_off_to_on_mtrl_animation = 2131230899;
  public static final int btn_radio_on_mtrl = 2131230900;
  public static final int btn_radio_on_to_off_mtrl_animation = 2131230901;
  /**
   * Another jump, from 2131230901 on the line above to 2131230984 here. The next few values then
   * step by one again.
   */
  public static final int design_fab_background = 2131230984;
  public static final int design_ic_visibility = 2131230985;
  public static final int design_ic_visibility_off = 2131230986;
  /**
   * Blank final whose value, 2131230987, is set in the static block. That value sits between
   * design_ic_visibility_off (2131230986) and design_snackbar_background (2131230988), keeping the
   * ascending order. Because it is not a compile-time constant, referencing classes read it at run
   * time, and it cannot be a switch case label or annotation argument.
   */
  public static final int design_password_eye;
  public static final int design_snackbar_background = 2131230988;
  /**
   * The values from here to ic_search_black_24 rise unevenly, for example from 2131231006 to
   * 2131231020, then 2131231021, then 2131231031.
   */
  public static final int ic_arrow_back_black_24 = 2131231006;
  public static final int ic_clear_black_24 = 2131231020;
  public static final int ic_clock_black_24dp = 2131231021;
  public static final int ic_keyboard_black_24dp = 2131231031;
  public static final int ic_m3_chip_check = 2131231035;
  public static final int ic_m3_chip_checked_circle = 2131231036;
  public static final int ic_m3_chip_close = 2131231037;
  public static final int ic_mtrl_checked_circle = 2131231039;
  public static final int ic_mtrl_chip_checked_black = 2131231040;
  public static final int ic_mtrl_chip_checked_circle = 2131231041;
  public static final int ic_mtrl_chip_close_circle = 2131231042;
  public static final int ic_search_black_24 = 2131231067;
  /**
   * From m3_appbar_background at 2131231088, the values climb by one with no gaps through
   * mtrl_tabs_default_indicator at 2131231146. That count includes the blank finals assigned in
   * the static block.
   */
  public static final int m3_appbar_background = 2131231088;
  public static final int m3_avd_hide_password = 2131231089;
  public static final int m3_avd_show_password = 2131231090;
  public static final int m3_bottom_sheet_drag_handle = 2131231091;
  public static final int m3_password_eye = 2131231092;
  public static final int m3_popupmenu_background_overlay = 2131231093;
  public static final int m3_radiobutton_ripple = 2131231094;
  public static final int m3_selection_control_ripple = 2131231095;
  public static final int m3_tabs_background = 2131231096;
  public static final int m3_tabs_line_indicator = 2131231097;
  public static final int m3_tabs_rounded_line_indicator = 2131231098;
  public static final int m3_tabs_transparent_background = 2131231099;
  public static final int material_cursor_drawable = 2131231100;
  /**
   * Set to 2131231101 in the static block, filling the slot between 2131231100 above and
   * 2131231102 below. material_ic_edit_black_24dp, two lines down, does the same with 2131231103.
   */
  public static final int material_ic_calendar_black_24dp;
  public static final int material_ic_clear_black_24dp = 2131231102;
  public static final int material_ic_edit_black_24dp;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231104;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231105;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231106;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231107;
  public static final int material_ic_menu_arrow_down_black_24dp = 2131231108;
  public static final int material_ic_menu_arrow_up_black_24dp = 2131231109;
  public static final int mtrl_bottomsheet_drag_handle = 2131231110;
  /**
   * These three blank finals receive 2131231111, 2131231112 and 2131231113 in the static block.
   * They sit between mtrl_bottomsheet_drag_handle at 2131231110 and the literal 2131231114 on
   * mtrl_checkbox_button_icon_checked_indeterminate.
   */
  public static final int mtrl_checkbox_button;
  public static final int mtrl_checkbox_button_checked_unchecked;
  public static final int mtrl_checkbox_button_icon;
  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231114;
  public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231115;
  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231116;
  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231117;
  public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231118;
  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231119;
  public static final int mtrl_checkbox_button_unchecked_checked = 2131231120;
  public static final int mtrl_dialog_background = 2131231121;
  /**
   * mtrl_dropdown_arrow and mtrl_ic_arrow_drop_down take 2131231122 and 2131231123 from the static
   * block, and mtrl_ic_cancel takes 2131231125. These interleave with the literals 2131231121,
   * 2131231124 and 2131231126 around them.
   */
  public static final int mtrl_dropdown_arrow;
  public static final int mtrl_ic_arrow_drop_down;
  public static final int mtrl_ic_arrow_drop_up = 2131231124;
  public static final int mtrl_ic_cancel;
  public static final int mtrl_ic_check_mark = 2131231126;
  public static final int mtrl_ic_checkbox_checked = 2131231127;
  public static final int mtrl_ic_checkbox_unchecked = 2131231128;
  public static final int mtrl_ic_error = 2131231129;
  public static final int mtrl_ic_indeterminate = 2131231130;
  public static final int mtrl_navigation_bar_item_background = 2131231131;
  public static final int mtrl_popupmenu_background = 2131231132;
  public static final int mtrl_popupmenu_background_overlay = 2131231133;
  public static final int mtrl_switch_thumb = 2131231134;
  public static final int mtrl_switch_thumb_checked = 2131231135;
  public static final int mtrl_switch_thumb_checked_pressed = 2131231136;
  public static final int mtrl_switch_thumb_checked_unchecked = 2131231137;
  public static final int mtrl_switch_thumb_pressed = 2131231138;
  public static final int mtrl_switch_thumb_pressed_checked = 2131231139;
  public static final int mtrl_switch_thumb_pressed_unchecked = 2131231140;
  public static final int mtrl_switch_thumb_unchecked = 2131231141;
  public static final int mtrl_switch_thumb_unchecked_checked = 2131231142;
  public static final int mtrl_switch_thumb_unchecked_pressed = 2131231143;
  public static final int mtrl_switch_track = 2131231144;
  public static final int mtrl_switch_track_decoration = 2131231145;
  public static final int mtrl_tabs_default_indicator = 2131231146;
  /**
   * Assigned 2131231147 in the static block. The next literal, 2131231150, skips two values, so
   * the sequence has a gap right after this field.
   */
  public static final int navigation_empty_icon;
  /**
   * From here the values rise with single skips: 2131231150 to 2131231152, and 2131231158 to
   * 2131231160.
   */
  public static final int notification_action_background = 2131231150;
  public static final int notification_bg = 2131231152;
  public static final int notification_bg_low = 2131231153;
  public static final int notification_bg_low_normal = 2131231154;
  public static final int notification_bg_low_pressed = 2131231155;
  public static final int notification_bg_normal = 2131231156;
  public static final int notification_bg_normal_pressed = 2131231157;
  public static final int notification_icon_background = 2131231158;
  public static final int notification_template_icon_bg = 2131231160;
  public static final int notification_template_icon_low_bg = 2131231161;
  public static final int notification_tile_bg = 2131231162;
  public static final int notify_panel_notification_icon_bg = 2131231163;
  /**
   * The largest jump in the class, from 2131231163 on the line above to 2131231708 here. The last
   * three fields then resume steps of one, up to 2131231710.
   */
  public static final int test_level_drawable = 2131231708;
  public static final int tooltip_frame_dark = 2131231709;
  public static final int tooltip_frame_light = 2131231710;

  static {
    // Runs once, on the first read of any field assigned here. Reading a literal-initialized field
    // above does not trigger it, since those reads are inlined. Each of the ten blank finals must
    // be assigned exactly once here, or the class fails to compile.
    design_password_eye = 2131230987;
    material_ic_calendar_black_24dp = 2131231101;
    material_ic_edit_black_24dp = 2131231103;
    mtrl_checkbox_button = 2131231111;
    mtrl_checkbox_button_checked_unchecked = 2131231112;
    mtrl_checkbox_button_icon = 2131231113;
    mtrl_dropdown_arrow = 2131231122;
    mtrl_ic_arrow_drop_down = 2131231123;
    mtrl_ic_cancel = 2131231125;
    navigation_empty_icon = 2131231147;
  }
}
