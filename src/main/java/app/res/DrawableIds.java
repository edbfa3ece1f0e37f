/*
 * Supplies named integer identifiers for drawables, one public static int per name, read by other
 * code through the class name. No methods act on them; the class only holds values. The fields are
 * not final, so they are not compile-time constants: each read fetches the current value at run
 * time. Any code in the program may assign a new value, and every later reader then sees it. As
 * declared, names run in alphabetical order and values rise with them.
 */
package app.res;

/**
 * Declared abstract with no instance members, so it cannot be created with new. Every use is a
 * static field access such as DrawableIds.abc_vector_test, and no object state is involved.
 */
public abstract class DrawableIds {
    /**
     * From here through abc_spinner_textfield_background_material, values rise by exactly one per
     * field. This field holds 2131165190 and the next holds 2131165191, so within this run a
     * field's value is 2131165190 plus its position after this one. For example, the field 62
     * positions later holds 2131165252.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 2131165190;
    public static int abc_action_bar_item_background_material = 2131165191;
    public static int abc_btn_borderless_material = 2131165192;
    public static int abc_btn_check_material = 2131165193;
    public static int abc_btn_check_material_anim = 2131165194;
    public static int abc_btn_check_to_on_mtrl_000 = 2131165195;
    public static int abc_btn_check_to_on_mtrl_015 = 2131165196;
    public static int abc_btn_colored_material = 2131165197;
    public static int abc_btn_default_mtrl_shape = 2131165198;
    public static int abc_btn_radio_material = 2131165199;
    public static int abc_btn_radio_material_anim = 2131165200;
    public static int abc_btn_radio_to_on_mtrl_000 = 2131165201;
    public static int abc_btn_radio_to_on_mtrl_015 = 2131165202;
    public static int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
    public static int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
    public static int abc_cab_background_internal_bg = 2131165205;
    public static int abc_cab_background_top_material = 2131165206;
    public static int abc_cab_background_top_mtrl_alpha = 2131165207;
    public static int abc_control_background_material = 2131165208;
    public static int abc_dialog_material_background = 2131165209;
    public static int abc_edit_text_material = 2131165210;
    public static int abc_ic_ab_back_material = 2131165211;
    public static int abc_ic_arrow_drop_right_black_24dp = 2131165212;
    public static int abc_ic_clear_material = 2131165213;
    public static int abc_ic_commit_search_api_mtrl_alpha = 2131165214;
    public static int abc_ic_go_search_api_material = 2131165215;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
    public static int abc_ic_menu_cut_mtrl_alpha = 2131165217;
    public static int abc_ic_menu_overflow_material = 2131165218;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
    public static int abc_ic_menu_selectall_mtrl_alpha = 2131165220;
    public static int abc_ic_menu_share_mtrl_alpha = 2131165221;
    public static int abc_ic_search_api_material = 2131165222;
    public static int abc_ic_voice_search_api_material = 2131165223;
    public static int abc_item_background_holo_dark = 2131165224;
    public static int abc_item_background_holo_light = 2131165225;
    public static int abc_list_divider_material = 2131165226;
    public static int abc_list_divider_mtrl_alpha = 2131165227;
    public static int abc_list_focused_holo = 2131165228;
    public static int abc_list_longpressed_holo = 2131165229;
    public static int abc_list_pressed_holo_dark = 2131165230;
    public static int abc_list_pressed_holo_light = 2131165231;
    public static int abc_list_selector_background_transition_holo_dark = 2131165232;
    public static int abc_list_selector_background_transition_holo_light = 2131165233;
    public static int abc_list_selector_disabled_holo_dark = 2131165234;
    public static int abc_list_selector_disabled_holo_light = 2131165235;
    public static int abc_list_selector_holo_dark = 2131165236;
    public static int abc_list_selector_holo_light = 2131165237;
    public static int abc_menu_hardkey_panel_mtrl_mult = 2131165238;
    public static int abc_popup_background_mtrl_mult = 2131165239;
    public static int abc_ratingbar_indicator_material = 2131165240;
    public static int abc_ratingbar_material = 2131165241;
    public static int abc_ratingbar_small_material = 2131165242;
    public static int abc_scrubber_control_off_mtrl_alpha = 2131165243;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131165244;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131165245;
    public static int abc_scrubber_primary_mtrl_alpha = 2131165246;
    public static int abc_scrubber_track_mtrl_alpha = 2131165247;
    public static int abc_seekbar_thumb_material = 2131165248;
    public static int abc_seekbar_tick_mark_material = 2131165249;
    public static int abc_seekbar_track_material = 2131165250;
    public static int abc_spinner_mtrl_am_alpha = 2131165251;
    public static int abc_spinner_textfield_background_material = 2131165252;
    /**
     * The first break in the sequence. The previous field holds 2131165252 and this one holds
     * 2131165255, so no field here holds 2131165253 or 2131165254. Code that steps through the
     * range by counting cannot assume every value has a name.
     */
    public static int abc_switch_thumb_material = 2131165255;
    public static int abc_switch_track_mtrl_alpha = 2131165256;
    public static int abc_tab_indicator_material = 2131165257;
    public static int abc_tab_indicator_mtrl_alpha = 2131165258;
    public static int abc_text_cursor_material = 2131165259;
    /**
     * Another break: 2131165259 on the previous field and 2131165263 here, leaving three values
     * without a name. Consecutive numbering then resumes up to abc_vector_test at 2131165268.
     */
    public static int abc_textfield_activated_mtrl_alpha = 2131165263;
    public static int abc_textfield_default_mtrl_alpha = 2131165264;
    public static int abc_textfield_search_activated_mtrl_alpha = 2131165265;
    public static int abc_textfield_search_default_mtrl_alpha = 2131165266;
    public static int abc_textfield_search_material = 2131165267;
    public static int abc_vector_test = 2131165268;
    /**
     * The values jump from 2131165268 to 2131165272 here. They then run without a break through
     * btn_radio_on_to_off_mtrl_animation at 2131165281.
     */
    public static int avd_hide_password = 2131165272;
    public static int avd_show_password = 2131165273;
    public static int btn_checkbox_checked_mtrl = 2131165274;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165275;
    public static int btn_checkbox_unchecked_mtrl = 2131165276;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165277;
    public static int btn_radio_off_mtrl = 2131165278;
    public static int btn_radio_off_to_on_mtrl_animation = 2131165279;
    public static int btn_radio_on_mtrl = 2131165280;
    public static int btn_radio_on_to_off_mtrl_animation = 2131165281;
    /**
     * The widest break in the table: the previous field holds 2131165281 and this one 2131165317,
     * a difference of 36. The design_ fields that follow run consecutively to 2131165321.
     */
    public static int design_fab_background = 2131165317;
    public static int design_ic_visibility = 2131165318;
    public static int design_ic_visibility_off = 2131165319;
    public static int design_password_eye = 2131165320;
    public static int design_snackbar_background = 2131165321;
    /**
     * Jumps from 2131165321 to 2131165341. The next two fields skip again, to 2131165344 and then
     * 2131165346, before running consecutively through 2131165349.
     */
    public static int ic_clock_black_24dp = 2131165341;
    public static int ic_keyboard_black_24dp = 2131165344;
    public static int ic_mtrl_checked_circle = 2131165346;
    public static int ic_mtrl_chip_checked_black = 2131165347;
    public static int ic_mtrl_chip_checked_circle = 2131165348;
    public static int ic_mtrl_chip_close_circle = 2131165349;
    /**
     * Jumps from 2131165349 to 2131165370. From this field through
     * material_ic_menu_arrow_up_black_24dp the values run consecutively to 2131165379.
     */
    public static int material_cursor_drawable = 2131165370;
    public static int material_ic_calendar_black_24dp = 2131165371;
    public static int material_ic_clear_black_24dp = 2131165372;
    public static int material_ic_edit_black_24dp = 2131165373;
    public static int material_ic_keyboard_arrow_left_black_24dp = 2131165374;
    public static int material_ic_keyboard_arrow_next_black_24dp = 2131165375;
    public static int material_ic_keyboard_arrow_previous_black_24dp = 2131165376;
    public static int material_ic_keyboard_arrow_right_black_24dp = 2131165377;
    public static int material_ic_menu_arrow_down_black_24dp = 2131165378;
    public static int material_ic_menu_arrow_up_black_24dp = 2131165379;
    /**
     * Skips 2131165380. From here to the end of the notify_panel_notification_icon_bg field,
     * values run without a break from 2131165381 to 2131165403.
     */
    public static int mtrl_dialog_background = 2131165381;
    public static int mtrl_dropdown_arrow = 2131165382;
    public static int mtrl_ic_arrow_drop_down = 2131165383;
    public static int mtrl_ic_arrow_drop_up = 2131165384;
    public static int mtrl_ic_cancel = 2131165385;
    public static int mtrl_ic_error = 2131165386;
    public static int mtrl_navigation_bar_item_background = 2131165387;
    public static int mtrl_popupmenu_background = 2131165388;
    public static int mtrl_popupmenu_background_dark = 2131165389;
    public static int mtrl_tabs_default_indicator = 2131165390;
    public static int navigation_empty_icon = 2131165391;
    /**
     * The notification_ and notify_ fields continue that unbroken run: this one holds 2131165392
     * and each later one adds one.
     */
    public static int notification_action_background = 2131165392;
    public static int notification_bg = 2131165393;
    public static int notification_bg_low = 2131165394;
    public static int notification_bg_low_normal = 2131165395;
    public static int notification_bg_low_pressed = 2131165396;
    public static int notification_bg_normal = 2131165397;
    public static int notification_bg_normal_pressed = 2131165398;
    public static int notification_icon_background = 2131165399;
    public static int notification_template_icon_bg = 2131165400;
    public static int notification_template_icon_low_bg = 2131165401;
    public static int notification_tile_bg = 2131165402;
    public static int notify_panel_notification_icon_bg = 2131165403;
    /**
     * Jumps from 2131165403 to 2131165410.
     */
    public static int test_custom_background = 2131165410;
    /**
     * Skips 2131165411.
     */
    public static int tooltip_frame_dark = 2131165412;
    /**
     * Holds 2131165413, the highest value in the class. Checked field by field, the declared
     * values strictly increase, so no two names share a value and a lookup from value back to name
     * finds at most one match. This holds only until some code reassigns a field, which the
     * non-final declarations allow.
     */
    public static int tooltip_frame_light = 2131165413;
}
