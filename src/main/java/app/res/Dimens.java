/*
 * Gives each dimension name a fixed int identifier through public static final fields, and the
 * class does nothing beyond holding them. Most fields have constant initializers, which javac
 * copies into every class that reads them. Twelve fields are blank finals that the static block at
 * the end fills in, so the first read of one of them initializes this class and returns the value
 * set there. Within each name-prefix group the values rise by one in declaration order, with jumps
 * between groups, and no two fields share a number.
 */
package app.res;

/**
 * Because the class is final and has only static members, it works as a namespace. The fields are
 * its whole contract: callers read, compare or pass the ints, and final stops any reassignment.
 */
public final class Dimens {

  /**
   * This is a compile-time constant, so a caller compiled against it keeps 2131100308 in its own
   * bytecode. If the value changes here, callers that are not recompiled keep using the old
   * number.
   */
  public static final int abc_action_bar_content_inset_material = 2131100308;
  public static final int abc_action_bar_content_inset_with_nav = 2131100309;
  public static final int abc_action_bar_default_height_material = 2131100310;
  public static final int abc_action_bar_default_padding_end_material = 2131100311;
  public static final int abc_action_bar_default_padding_start_material = 2131100312;
  public static final int abc_action_bar_elevation_material = 2131100313;
  public static final int abc_action_bar_icon_vertical_padding_material = 2131100314;
  public static final int abc_action_bar_overflow_padding_end_material = 2131100315;
  public static final int abc_action_bar_overflow_padding_start_material = 2131100316;
  /**
   * This field is declared blank, so it is not a compile-time constant and callers read it at run
   * time. Java requires the static block to assign it exactly once, here with 2131100317, which
   * fills the slot between 2131100316 above and 2131100319 below.
   */
  public static final int abc_action_bar_stacked_max_height;
  public static final int abc_action_bar_stacked_tab_max_width;
  public static final int abc_action_bar_subtitle_bottom_margin_material = 2131100319;
  public static final int abc_action_bar_subtitle_top_margin_material = 2131100320;
  public static final int abc_action_button_min_height_material = 2131100321;
  public static final int abc_action_button_min_width_material = 2131100322;
  public static final int abc_action_button_min_width_overflow_material = 2131100323;
  public static final int abc_alert_dialog_button_bar_height = 2131100324;
  public static final int abc_alert_dialog_button_dimen = 2131100325;
  public static final int abc_button_inset_horizontal_material = 2131100326;
  public static final int abc_button_inset_vertical_material = 2131100327;
  public static final int abc_button_padding_horizontal_material = 2131100328;
  public static final int abc_button_padding_vertical_material = 2131100329;
  /**
   * This blank pair gets 2131100330 and 2131100331 in the static block, which keeps the one-step
   * rise from 2131100329 to 2131100332 unbroken.
   */
  public static final int abc_cascading_menus_min_smallest_width;
  public static final int abc_config_prefDialogWidth;
  public static final int abc_control_corner_material = 2131100332;
  public static final int abc_control_inset_material = 2131100333;
  public static final int abc_control_padding_material = 2131100334;
  public static final int abc_dialog_corner_radius_material = 2131100335;
  public static final int abc_dialog_fixed_height_major = 2131100336;
  public static final int abc_dialog_fixed_height_minor = 2131100337;
  public static final int abc_dialog_fixed_width_major = 2131100338;
  public static final int abc_dialog_fixed_width_minor = 2131100339;
  public static final int abc_dialog_list_padding_bottom_no_buttons = 2131100340;
  public static final int abc_dialog_list_padding_top_no_title = 2131100341;
  public static final int abc_dialog_min_width_major = 2131100342;
  public static final int abc_dialog_min_width_minor = 2131100343;
  public static final int abc_dialog_padding_material = 2131100344;
  public static final int abc_dialog_padding_top_material = 2131100345;
  public static final int abc_dialog_title_divider_material = 2131100346;
  public static final int abc_disabled_alpha_material_dark = 2131100347;
  public static final int abc_disabled_alpha_material_light = 2131100348;
  /**
   * This blank pair is set to 2131100349 and 2131100350, just before the inline 2131100351 for the
   * right padding.
   */
  public static final int abc_dropdownitem_icon_width;
  public static final int abc_dropdownitem_text_padding_left;
  public static final int abc_dropdownitem_text_padding_right = 2131100351;
  public static final int abc_edit_text_inset_bottom_material = 2131100352;
  public static final int abc_edit_text_inset_horizontal_material = 2131100353;
  public static final int abc_edit_text_inset_top_material = 2131100354;
  public static final int abc_floating_window_z = 2131100355;
  public static final int abc_list_item_height_large_material = 2131100356;
  public static final int abc_list_item_height_material = 2131100357;
  public static final int abc_list_item_height_small_material = 2131100358;
  public static final int abc_list_item_padding_horizontal_material = 2131100359;
  public static final int abc_panel_menu_list_width = 2131100360;
  public static final int abc_progress_bar_height_material = 2131100361;
  /**
   * This blank pair takes 2131100362 and 2131100363, between the progress bar at 2131100361 and
   * the seekbar at 2131100364.
   */
  public static final int abc_search_view_preferred_height;
  public static final int abc_search_view_preferred_width;
  public static final int abc_seekbar_track_background_height_material = 2131100364;
  public static final int abc_seekbar_track_progress_height_material = 2131100365;
  public static final int abc_select_dialog_padding_start_material = 2131100366;
  public static final int abc_switch_padding = 2131100367;
  public static final int abc_text_size_body_1_material = 2131100368;
  public static final int abc_text_size_body_2_material = 2131100369;
  public static final int abc_text_size_button_material = 2131100370;
  public static final int abc_text_size_caption_material = 2131100371;
  public static final int abc_text_size_display_1_material = 2131100372;
  public static final int abc_text_size_display_2_material = 2131100373;
  public static final int abc_text_size_display_3_material = 2131100374;
  public static final int abc_text_size_display_4_material = 2131100375;
  public static final int abc_text_size_headline_material = 2131100376;
  public static final int abc_text_size_large_material = 2131100377;
  public static final int abc_text_size_medium_material = 2131100378;
  public static final int abc_text_size_menu_header_material = 2131100379;
  public static final int abc_text_size_menu_material = 2131100380;
  public static final int abc_text_size_small_material = 2131100381;
  public static final int abc_text_size_subhead_material = 2131100382;
  public static final int abc_text_size_subtitle_material_toolbar = 2131100383;
  public static final int abc_text_size_title_material = 2131100384;
  public static final int abc_text_size_title_material_toolbar = 2131100385;
  /**
   * A new group starts here and the number jumps from 2131100385 to 2131100447. Across groups, an
   * identifier therefore cannot be derived from its neighbour by adding one.
   */
  public static final int compat_button_inset_horizontal_material = 2131100447;
  public static final int compat_button_inset_vertical_material = 2131100448;
  public static final int compat_button_padding_horizontal_material = 2131100449;
  public static final int compat_button_padding_vertical_material = 2131100450;
  public static final int compat_control_corner_material = 2131100451;
  public static final int compat_notification_large_icon_max_height = 2131100452;
  public static final int compat_notification_large_icon_max_width = 2131100453;
  /**
   * This is another jump, from 2131100453 to 2131100553, with the two entries in this group
   * adjacent.
   */
  public static final int disabled_alpha_material_dark = 2131100553;
  public static final int disabled_alpha_material_light = 2131100554;
  /**
   * The highlight entries run 2131100605 to 2131100607, and the hint entries below continue
   * straight on at 2131100608 with no gap.
   */
  public static final int highlight_alpha_material_colored = 2131100605;
  public static final int highlight_alpha_material_dark = 2131100606;
  public static final int highlight_alpha_material_light = 2131100607;
  public static final int hint_alpha_material_dark = 2131100608;
  public static final int hint_alpha_material_light = 2131100609;
  public static final int hint_pressed_alpha_material_dark = 2131100610;
  public static final int hint_pressed_alpha_material_light = 2131100611;
  /**
   * The notification group is one unbroken run from 2131100903 to 2131100917, with every entry
   * inline.
   */
  public static final int notification_action_icon_size = 2131100903;
  public static final int notification_action_text_size = 2131100904;
  public static final int notification_big_circle_margin = 2131100905;
  public static final int notification_content_margin_start = 2131100906;
  public static final int notification_large_icon_height = 2131100907;
  public static final int notification_large_icon_width = 2131100908;
  public static final int notification_main_column_padding_top = 2131100909;
  public static final int notification_media_narrow_margin = 2131100910;
  public static final int notification_right_icon_size = 2131100911;
  public static final int notification_right_side_padding_top = 2131100912;
  public static final int notification_small_icon_background_padding = 2131100913;
  public static final int notification_small_icon_size_as_large = 2131100914;
  public static final int notification_subtext_size = 2131100915;
  public static final int notification_top_pad = 2131100916;
  public static final int notification_top_pad_large_text = 2131100917;
  /**
   * The tooltip group spans 2131100968 to 2131100975 and mixes inline and blank fields; the static
   * block fills the holes.
   */
  public static final int tooltip_corner_radius = 2131100968;
  public static final int tooltip_horizontal_padding = 2131100969;
  public static final int tooltip_margin = 2131100970;
  /**
   * These get 2131100971 and 2131100972, between the inline 2131100970 above and 2131100973 below.
   */
  public static final int tooltip_precise_anchor_extra_offset;
  public static final int tooltip_precise_anchor_threshold;
  public static final int tooltip_vertical_padding = 2131100973;
  /**
   * This last blank pair is set to 2131100974 and 2131100975, the highest values in the class.
   */
  public static final int tooltip_y_offset_non_touch;
  public static final int tooltip_y_offset_touch;

  static {
    // The assignments follow declaration order, and each blank final appears exactly once. Leaving
    // one out, or assigning one twice, would stop the class from compiling.
    abc_action_bar_stacked_max_height = 2131100317;
    abc_action_bar_stacked_tab_max_width = 2131100318;
    abc_cascading_menus_min_smallest_width = 2131100330;
    abc_config_prefDialogWidth = 2131100331;
    abc_dropdownitem_icon_width = 2131100349;
    abc_dropdownitem_text_padding_left = 2131100350;
    abc_search_view_preferred_height = 2131100362;
    abc_search_view_preferred_width = 2131100363;
    // These four complete the tooltip run, interleaving with the inline 2131100970 and 2131100973
    // so that the sequence stays strictly ascending.
    tooltip_precise_anchor_extra_offset = 2131100971;
    tooltip_precise_anchor_threshold = 2131100972;
    tooltip_y_offset_non_touch = 2131100974;
    tooltip_y_offset_touch = 2131100975;
  }
}
