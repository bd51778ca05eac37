/*
 * Gives each drawable name a fixed int identifier through public static final fields, and the
 * class only holds those values. Some fields are compile-time constants initialized on their own
 * line, which javac inlines into the classes that read them. Forty-six are blank finals that the
 * static block at the end assigns, so reading one initializes this class first. Values rise
 * strictly in declaration order, mostly one step at a time, and no number is given to two names.
 */
package app.res;

/**
 * This is a final class with only static fields, so it acts as a namespace. The fields are the
 * whole contract, and final stops any reassignment.
 */
public final class Drawables { 

  /**
   * This field is blank, so it is not a constant expression and callers fetch it at run time. The
   * static block must assign it exactly once, with 2131165190, the lowest value here.
   */
  public static final int abc_ab_share_pack_mtrl_alpha;
  /**
   * This constant is inlined into callers as 2131165191. It sits between the blank 2131165190
   * above and the blank run starting at 2131165192.
   */
  public static final int abc_action_bar_item_background_material = 2131165191;
  public static final int abc_btn_borderless_material;
  public static final int abc_btn_check_material;
  public static final int abc_btn_check_material_anim;
  /**
   * The numbered frame entries are adjacent, at 2131165195 and 2131165196, directly after the
   * blank 2131165194 for the animated check.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
  public static final int abc_btn_colored_material;
  public static final int abc_btn_default_mtrl_shape;
  public static final int abc_btn_radio_material;
  public static final int abc_btn_radio_material_anim;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
  /**
   * The switch frames continue the run at 2131165203 and 2131165204, right after the radio frames
   * at 2131165201 and 2131165202.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
  public static final int abc_cab_background_internal_bg;
  public static final int abc_cab_background_top_material;
  public static final int abc_cab_background_top_mtrl_alpha;
  public static final int abc_control_background_material = 2131165208;
  public static final int abc_dialog_material_background;
  public static final int abc_edit_text_material;
  public static final int abc_ic_ab_back_material;
  /**
   * The inline icon values from here fill the gaps the blank fields leave. For example, 2131165212
   * and 2131165213 sit between the blank 2131165211 and the blank 2131165214.
   */
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
  public static final int abc_ic_clear_material = 2131165213;
  public static final int abc_ic_commit_search_api_mtrl_alpha;
  public static final int abc_ic_go_search_api_material = 2131165215;
  public static final int abc_ic_menu_copy_mtrl_am_alpha;
  public static final int abc_ic_menu_cut_mtrl_alpha;
  public static final int abc_ic_menu_overflow_material = 2131165218;
  public static final int abc_ic_menu_paste_mtrl_am_alpha;
  public static final int abc_ic_menu_selectall_mtrl_alpha;
  public static final int abc_ic_menu_share_mtrl_alpha;
  public static final int abc_ic_search_api_material = 2131165222;
  /**
   * The star icons form one inline run from 2131165223 to 2131165228, ordered by size within each
   * shape.
   */
  public static final int abc_ic_star_black_16dp = 2131165223;
  public static final int abc_ic_star_black_36dp = 2131165224;
  public static final int abc_ic_star_black_48dp = 2131165225;
  public static final int abc_ic_star_half_black_16dp = 2131165226;
  public static final int abc_ic_star_half_black_36dp = 2131165227;
  public static final int abc_ic_star_half_black_48dp = 2131165228;
  public static final int abc_ic_voice_search_api_material = 2131165229;
  public static final int abc_item_background_holo_dark = 2131165230;
  public static final int abc_item_background_holo_light = 2131165231;
  public static final int abc_list_divider_material = 2131165232;
  /**
   * This blank field gets 2131165233, between the inline 2131165232 above and 2131165234 below.
   */
  public static final int abc_list_divider_mtrl_alpha;
  public static final int abc_list_focused_holo = 2131165234;
  public static final int abc_list_longpressed_holo = 2131165235;
  public static final int abc_list_pressed_holo_dark = 2131165236;
  public static final int abc_list_pressed_holo_light = 2131165237;
  public static final int abc_list_selector_background_transition_holo_dark = 2131165238;
  public static final int abc_list_selector_background_transition_holo_light = 2131165239;
  public static final int abc_list_selector_disabled_holo_dark = 2131165240;
  public static final int abc_list_selector_disabled_holo_light = 2131165241;
  public static final int abc_list_selector_holo_dark = 2131165242;
  public static final int abc_list_selector_holo_light = 2131165243;
  /**
   * These five blank fields take 2131165244 to 2131165248 in the static block.
   */
  public static final int abc_menu_hardkey_panel_mtrl_mult;
  public static final int abc_popup_background_mtrl_mult;
  public static final int abc_ratingbar_indicator_material;
  public static final int abc_ratingbar_material;
  public static final int abc_ratingbar_small_material;
  /**
   * The scrubber entries are inline from 2131165249 to 2131165253 and are followed by eight blank
   * fields.
   */
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131165252;
  public static final int abc_scrubber_track_mtrl_alpha = 2131165253;
  public static final int abc_seekbar_thumb_material;
  public static final int abc_seekbar_tick_mark_material;
  public static final int abc_seekbar_track_material;
  public static final int abc_spinner_mtrl_am_alpha;
  public static final int abc_spinner_textfield_background_material;
  public static final int abc_switch_thumb_material;
  public static final int abc_switch_track_mtrl_alpha;
  public static final int abc_tab_indicator_material;
  public static final int abc_tab_indicator_mtrl_alpha = 2131165262;
  /**
   * From the text cursor down to the search text field, every field is blank, covering 2131165263
   * to 2131165274 with only the inline 2131165262 before it.
   */
  public static final int abc_text_cursor_material;
  public static final int abc_text_select_handle_left_mtrl_dark;
  public static final int abc_text_select_handle_left_mtrl_light;
  public static final int abc_text_select_handle_middle_mtrl_dark;
  public static final int abc_text_select_handle_middle_mtrl_light;
  public static final int abc_text_select_handle_right_mtrl_dark;
  public static final int abc_text_select_handle_right_mtrl_light;
  public static final int abc_textfield_activated_mtrl_alpha;
  public static final int abc_textfield_default_mtrl_alpha;
  public static final int abc_textfield_search_activated_mtrl_alpha;
  public static final int abc_textfield_search_default_mtrl_alpha;
  public static final int abc_textfield_search_material;
  /**
   * This is the last value of the first run, 2131165275. The next field jumps to 2131165305, so
   * values cannot be derived across groups by adding one.
   */
  public static final int abc_vector_test = 2131165275;
  public static final int btn_checkbox_checked_mtrl = 2131165305;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165306;
  public static final int btn_checkbox_unchecked_mtrl = 2131165307;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165308;
  /**
   * The number 2131165309 belongs to no field in this class, so the radio entries start at
   * 2131165310 rather than following on from 2131165308.
   */
  public static final int btn_radio_off_mtrl = 2131165310;
  public static final int btn_radio_off_to_on_mtrl_animation = 2131165311;
  public static final int btn_radio_on_mtrl = 2131165312;
  public static final int btn_radio_on_to_off_mtrl_animation = 2131165313;
  /**
   * The notification entries skip 2131165694 and 2131165701. Adding one to a neighbour would
   * therefore not give a valid field value in this group.
   */
  public static final int notification_action_background = 2131165693;
  public static final int notification_bg = 2131165695;
  public static final int notification_bg_low = 2131165696;
  public static final int notification_bg_low_normal = 2131165697;
  public static final int notification_bg_low_pressed = 2131165698;
  public static final int notification_bg_normal = 2131165699;
  public static final int notification_bg_normal_pressed = 2131165700;
  public static final int notification_icon_background = 2131165702;
  public static final int notification_template_icon_bg = 2131165703;
  public static final int notification_template_icon_low_bg = 2131165704;
  public static final int notification_tile_bg = 2131165705;
  public static final int notify_panel_notification_icon_bg = 2131165706;
  /**
   * The tooltip frames are adjacent at 2131165824 and 2131165825, the highest values in the class.
   */
  public static final int tooltip_frame_dark = 2131165824;
  public static final int tooltip_frame_light = 2131165825;

  static {
    // The assignments follow declaration order, one for each blank final. Leaving one out, or
    // assigning one twice, is a compile error.
    abc_ab_share_pack_mtrl_alpha = 2131165190;
    abc_btn_borderless_material = 2131165192;
    abc_btn_check_material = 2131165193;
    abc_btn_check_material_anim = 2131165194;
    abc_btn_colored_material = 2131165197;
    abc_btn_default_mtrl_shape = 2131165198;
    abc_btn_radio_material = 2131165199;
    abc_btn_radio_material_anim = 2131165200;
    abc_cab_background_internal_bg = 2131165205;
    abc_cab_background_top_material = 2131165206;
    abc_cab_background_top_mtrl_alpha = 2131165207;
    abc_dialog_material_background = 2131165209;
    abc_edit_text_material = 2131165210;
    abc_ic_ab_back_material = 2131165211;
    abc_ic_commit_search_api_mtrl_alpha = 2131165214;
    abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
    abc_ic_menu_cut_mtrl_alpha = 2131165217;
    abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
    abc_ic_menu_selectall_mtrl_alpha = 2131165220;
    abc_ic_menu_share_mtrl_alpha = 2131165221;
    abc_list_divider_mtrl_alpha = 2131165233;
    abc_menu_hardkey_panel_mtrl_mult = 2131165244;
    abc_popup_background_mtrl_mult = 2131165245;
    abc_ratingbar_indicator_material = 2131165246;
    abc_ratingbar_material = 2131165247;
    abc_ratingbar_small_material = 2131165248;
    // The seekbar through tab indicator assignments fill 2131165254 to 2131165261, ending just
    // before the inline 2131165262.
    abc_seekbar_thumb_material = 2131165254;
    abc_seekbar_tick_mark_material = 2131165255;
    abc_seekbar_track_material = 2131165256;
    abc_spinner_mtrl_am_alpha = 2131165257;
    abc_spinner_textfield_background_material = 2131165258;
    abc_switch_thumb_material = 2131165259;
    abc_switch_track_mtrl_alpha = 2131165260;
    abc_tab_indicator_material = 2131165261;
    abc_text_cursor_material = 2131165263;
    // The text-handle values alternate dark and light for left, middle and right, from 2131165264
    // to 2131165269.
    abc_text_select_handle_left_mtrl_dark = 2131165264;
    abc_text_select_handle_left_mtrl_light = 2131165265;
    abc_text_select_handle_middle_mtrl_dark = 2131165266;
    abc_text_select_handle_middle_mtrl_light = 2131165267;
    abc_text_select_handle_right_mtrl_dark = 2131165268;
    abc_text_select_handle_right_mtrl_light = 2131165269;
    abc_textfield_activated_mtrl_alpha = 2131165270;
    abc_textfield_default_mtrl_alpha = 2131165271;
    abc_textfield_search_activated_mtrl_alpha = 2131165272;
    abc_textfield_search_default_mtrl_alpha = 2131165273;
    // This final assignment, 2131165274, sits just below the inline 2131165275 and closes the gap.
    abc_textfield_search_material = 2131165274;
  }
}
