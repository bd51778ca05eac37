package app.res2;

public final class DrawableIds {
  // aapt resource value: 0x7F070006
  public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;

  // aapt resource value: 0x7F070007
  public static final int abc_action_bar_item_background_material = 2131165191;

  // aapt resource value: 0x7F070008
  public static final int abc_btn_borderless_material = 2131165192;

  // aapt resource value: 0x7F070009
  public static final int abc_btn_check_material = 2131165193;

  // aapt resource value: 0x7F07000A
  public static final int abc_btn_check_material_anim = 2131165194;

  // aapt resource value: 0x7F07000B
  public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;

  // aapt resource value: 0x7F07000C
  public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;

  // aapt resource value: 0x7F07000D
  public static final int abc_btn_colored_material = 2131165197;

  // aapt resource value: 0x7F07000E
  public static final int abc_btn_default_mtrl_shape = 2131165198;

  // aapt resource value: 0x7F07000F
  public static final int abc_btn_radio_material = 2131165199;

  // aapt resource value: 0x7F070010
  public static final int abc_btn_radio_material_anim = 2131165200;

  // aapt resource value: 0x7F070011
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;

  // aapt resource value: 0x7F070012
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;

  // aapt resource value: 0x7F070013
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;

  // aapt resource value: 0x7F070014
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;

  // aapt resource value: 0x7F070015
  public static final int abc_cab_background_internal_bg = 2131165205;

  // aapt resource value: 0x7F070016
  public static final int abc_cab_background_top_material = 2131165206;

  // aapt resource value: 0x7F070017
  public static final int abc_cab_background_top_mtrl_alpha = 2131165207;

  // aapt resource value: 0x7F070018
  public static final int abc_control_background_material = 2131165208;

  // aapt resource value: 0x7F070019
  public static final int abc_dialog_material_background = 2131165209;

  // aapt resource value: 0x7F07001A
  public static final int abc_edit_text_material = 2131165210;

  // aapt resource value: 0x7F07001B
  public static final int abc_ic_ab_back_material = 2131165211;

  // aapt resource value: 0x7F07001C
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;

  // aapt resource value: 0x7F07001D
  public static final int abc_ic_clear_material = 2131165213;

  // aapt resource value: 0x7F07001E
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;

  // aapt resource value: 0x7F07001F
  public static final int abc_ic_go_search_api_material = 2131165215;

  // aapt resource value: 0x7F070020
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;

  // aapt resource value: 0x7F070021
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;

  // aapt resource value: 0x7F070022
  public static final int abc_ic_menu_overflow_material = 2131165218;

  // aapt resource value: 0x7F070023
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;

  // aapt resource value: 0x7F070024
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;

  // aapt resource value: 0x7F070025
  public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;

  // aapt resource value: 0x7F070026
  public static final int abc_ic_search_api_material = 2131165222;

  // aapt resource value: 0x7F07002D
  public static final int abc_ic_voice_search_api_material = 2131165229;

  // aapt resource value: 0x7F07002E
  public static final int abc_item_background_holo_dark = 2131165230;

  // aapt resource value: 0x7F07002F
  public static final int abc_item_background_holo_light = 2131165231;

  // aapt resource value: 0x7F070030
  public static final int abc_list_divider_material = 2131165232;

  // aapt resource value: 0x7F070031
  public static final int abc_list_divider_mtrl_alpha = 2131165233;

  // aapt resource value: 0x7F070032
  public static final int abc_list_focused_holo = 2131165234;

  // aapt resource value: 0x7F070033
  public static final int abc_list_longpressed_holo = 2131165235;

  // aapt resource value: 0x7F070034
  public static final int abc_list_pressed_holo_dark = 2131165236;

  // aapt resource value: 0x7F070035
  public static final int abc_list_pressed_holo_light = 2131165237;

  // aapt resource value: 0x7F070036
  public static final int abc_list_selector_background_transition_holo_dark = 2131165238;

  // aapt resource value: 0x7F070037
  public static final int abc_list_selector_background_transition_holo_light = 2131165239;

  // aapt resource value: 0x7F070038
  public static final int abc_list_selector_disabled_holo_dark = 2131165240;

  // aapt resource value: 0x7F070039
  public static final int abc_list_selector_disabled_holo_light = 2131165241;

  // aapt resource value: 0x7F07003A
  public static final int abc_list_selector_holo_dark = 2131165242;

  // aapt resource value: 0x7F07003B
  public static final int abc_list_selector_holo_light = 2131165243;

  // aapt resource value: 0x7F07003C
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165244;

  // aapt resource value: 0x7F07003D
  public static final int abc_popup_background_mtrl_mult = 2131165245;

  // aapt resource value: 0x7F07003E
  public static final int abc_ratingbar_indicator_material = 2131165246;

  // aapt resource value: 0x7F07003F
  public static final int abc_ratingbar_material = 2131165247;

  // aapt resource value: 0x7F070040
  public static final int abc_ratingbar_small_material = 2131165248;

  // aapt resource value: 0x7F070041
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249;

  // aapt resource value: 0x7F070042
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250;

  // aapt resource value: 0x7F070043
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251;

  // aapt resource value: 0x7F070044
  public static final int abc_scrubber_primary_mtrl_alpha = 2131165252;

  // aapt resource value: 0x7F070045
  public static final int abc_scrubber_track_mtrl_alpha = 2131165253;

  // aapt resource value: 0x7F070046
  public static final int abc_seekbar_thumb_material = 2131165254;

  // aapt resource value: 0x7F070047
  public static final int abc_seekbar_tick_mark_material = 2131165255;

  // aapt resource value: 0x7F070048
  public static final int abc_seekbar_track_material = 2131165256;

  // aapt resource value: 0x7F070049
  public static final int abc_spinner_mtrl_am_alpha = 2131165257;

  // aapt resource value: 0x7F07004A
  public static final int abc_spinner_textfield_background_material = 2131165258;

  // aapt resource value: 0x7F07004B
  public static final int abc_switch_thumb_material = 2131165259;

  // aapt resource value: 0x7F07004C
  public static final int abc_switch_track_mtrl_alpha = 2131165260;

  // aapt resource value: 0x7F07004D
  public static final int abc_tab_indicator_material = 2131165261;

  // aapt resource value: 0x7F07004E
  public static final int abc_tab_indicator_mtrl_alpha = 2131165262;

  // aapt resource value: 0x7F07004F
  public static final int abc_text_cursor_material = 2131165263;

  // aapt resource value: 0x7F070056
  public static final int abc_textfield_activated_mtrl_alpha = 2131165270;

  // aapt resource value: 0x7F070057
  public static final int abc_textfield_default_mtrl_alpha = 2131165271;

  // aapt resource value: 0x7F070058
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131165272;

  // aapt resource value: 0x7F070059
  public static final int abc_textfield_search_default_mtrl_alpha = 2131165273;

  // aapt resource value: 0x7F07005A
  public static final int abc_textfield_search_material = 2131165274;

  // aapt resource value: 0x7F07005B
  public static final int abc_vector_test = 2131165275;

  // aapt resource value: 0x7F070079
  public static final int btn_checkbox_checked_mtrl = 2131165305;

  // aapt resource value: 0x7F07007A
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165306;

  // aapt resource value: 0x7F07007B
  public static final int btn_checkbox_unchecked_mtrl = 2131165307;

  // aapt resource value: 0x7F07007C
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165308;

  // aapt resource value: 0x7F07007E
  public static final int btn_radio_off_mtrl = 2131165310;

  // aapt resource value: 0x7F07007F
  public static final int btn_radio_off_to_on_mtrl_animation = 2131165311;

  // aapt resource value: 0x7F070080
  public static final int btn_radio_on_mtrl = 2131165312;

  // aapt resource value: 0x7F070081
  public static final int btn_radio_on_to_off_mtrl_animation = 2131165313;

  // aapt resource value: 0x7F070114
  public static final int gmts_ad_sources_icon_v2 = 2131165460;

  // aapt resource value: 0x7F070115
  public static final int gmts_blank_bg_radius = 2131165461;

  // aapt resource value: 0x7F070116
  public static final int gmts_blank_bg_selector_sml = 2131165462;

  // aapt resource value: 0x7F070117
  public static final int gmts_button_bg = 2131165463;

  // aapt resource value: 0x7F070118
  public static final int gmts_button_bg_blue = 2131165464;

  // aapt resource value: 0x7F070119
  public static final int gmts_button_bg_inset = 2131165465;

  // aapt resource value: 0x7F07011A
  public static final int gmts_button_bg_inset_disabled = 2131165466;

  // aapt resource value: 0x7F07011B
  public static final int gmts_button_bg_radius = 2131165467;

  // aapt resource value: 0x7F07011C
  public static final int gmts_button_bg_radius_disabled = 2131165468;

  // aapt resource value: 0x7F07011D
  public static final int gmts_button_bg_selector_sml = 2131165469;

  // aapt resource value: 0x7F07011E
  public static final int gmts_button_text_selector = 2131165470;

  // aapt resource value: 0x7F070120
  public static final int gmts_cb_selector = 2131165472;

  // aapt resource value: 0x7F070121
  public static final int gmts_circle = 2131165473;

  // aapt resource value: 0x7F070122
  public static final int gmts_dialog_background = 2131165474;

  // aapt resource value: 0x7F070123
  public static final int gmts_native_ad_frame = 2131165475;

  // aapt resource value: 0x7F070125
  public static final int gmts_quantum_ic_chevron_left_white_24 = 2131165477;

  // aapt resource value: 0x7F070126
  public static final int gmts_quantum_ic_chevron_right_white_24 = 2131165478;

  // aapt resource value: 0x7F07012D
  public static final int gmts_quantum_ic_search_white_24 = 2131165485;

  // aapt resource value: 0x7F070130
  public static final int gmts_quantum_ic_visibility_white_24 = 2131165488;

  // aapt resource value: 0x7F070131
  public static final int gmts_quantum_ic_warning_vd_black_24 = 2131165489;

  // aapt resource value: 0x7F070133
  public static final int gmts_side_nav_bar = 2131165491;

  // aapt resource value: 0x7F07015A
  public static final int ic_mtrl_checked_circle = 2131165530;

  // aapt resource value: 0x7F0701F6
  public static final int mtrl_tabs_default_indicator = 2131165686;

  // aapt resource value: 0x7F0701F7
  public static final int navigation_empty_icon = 2131165687;

  // aapt resource value: 0x7F0701FD
  public static final int notification_action_background = 2131165693;

  // aapt resource value: 0x7F0701FF
  public static final int notification_bg = 2131165695;

  // aapt resource value: 0x7F070200
  public static final int notification_bg_low = 2131165696;

  // aapt resource value: 0x7F070201
  public static final int notification_bg_low_normal = 2131165697;

  // aapt resource value: 0x7F070202
  public static final int notification_bg_low_pressed = 2131165698;

  // aapt resource value: 0x7F070203
  public static final int notification_bg_normal = 2131165699;

  // aapt resource value: 0x7F070204
  public static final int notification_bg_normal_pressed = 2131165700;

  // aapt resource value: 0x7F070206
  public static final int notification_icon_background = 2131165702;

  // aapt resource value: 0x7F070207
  public static final int notification_template_icon_bg = 2131165703;

  // aapt resource value: 0x7F070208
  public static final int notification_template_icon_low_bg = 2131165704;

  // aapt resource value: 0x7F070209
  public static final int notification_tile_bg = 2131165705;

  // aapt resource value: 0x7F07020A
  public static final int notify_panel_notification_icon_bg = 2131165706;

  // aapt resource value: 0x7F070280
  public static final int tooltip_frame_dark = 2131165824;

  // aapt resource value: 0x7F070281
  public static final int tooltip_frame_light = 2131165825;

  // aapt resource value: 0x7F070113
  public static final int gmts_ad_sources_icon = 2131165459;

  // aapt resource value: 0x7F07011F
  public static final int gmts_caption_background = 2131165471;

  // aapt resource value: 0x7F070124
  public static final int gmts_quantum_ic_check_circle_white_24 = 2131165476;

  // aapt resource value: 0x7F070127
  public static final int gmts_quantum_ic_close_white_24 = 2131165479;

  // aapt resource value: 0x7F070128
  public static final int gmts_quantum_ic_error_white_24 = 2131165480;

  // aapt resource value: 0x7F070129
  public static final int gmts_quantum_ic_info_grey_24 = 2131165481;

  // aapt resource value: 0x7F07012A
  public static final int gmts_quantum_ic_info_white_24 = 2131165482;

  // aapt resource value: 0x7F07012B
  public static final int gmts_quantum_ic_progress_activity_white_24 = 2131165483;

  // aapt resource value: 0x7F07012C
  public static final int gmts_quantum_ic_sdk_white_24 = 2131165484;

  // aapt resource value: 0x7F07012E
  public static final int gmts_quantum_ic_settings_input_component_white_24 = 2131165486;

  // aapt resource value: 0x7F07012F
  public static final int gmts_quantum_ic_signal_wifi_off_white_24 = 2131165487;

  // aapt resource value: 0x7F070132
  public static final int gmts_quantum_ic_warning_white_24 = 2131165490;
}
