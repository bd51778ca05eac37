/*
 * Gathers named int constants into a single holder that other classes read by name; nothing here
 * computes anything or keeps state at run time. Every field is public static final and set from a
 * literal, so each one is a compile-time constant. The Java compiler copies such constants into
 * every class that uses them, so changing a value here has no effect on callers until they are
 * recompiled too. The values rise strictly in declaration order, so no two fields share a number,
 * and a map or switch keyed on them cannot collide. Runs of consecutive numbers are broken by gaps
 * where no field is declared.
 */
package app.res2;

/**
 * The class is final, so it cannot be subclassed. It has only the implicit public constructor and
 * no instance members, so an instance would carry nothing, and callers read the fields statically,
 * as in StringResources.abc_search_hint.
 */
public final class StringResources {

    /**
     * This starts a run of 27 consecutive values, from 2131820567 through 2131820593, one per
     * field down to abc_toolbar_collapse_description. Giving a new field a number inside this run
     * would duplicate a neighbour's value, so an added entry needs a number not used anywhere in
     * the class.
     */
    public static final int abc_action_bar_home_description = 2131820567;
    public static final int abc_action_bar_up_description = 2131820568;
    public static final int abc_action_menu_overflow_description = 2131820569;
    public static final int abc_action_mode_done = 2131820570;
    public static final int abc_activity_chooser_view_see_all = 2131820571;
    public static final int abc_activitychooserview_choose_application = 2131820572;
    public static final int abc_capital_off = 2131820573;
    public static final int abc_capital_on = 2131820574;
    public static final int abc_menu_alt_shortcut_label = 2131820575;
    public static final int abc_menu_ctrl_shortcut_label = 2131820576;
    public static final int abc_menu_delete_shortcut_label = 2131820577;
    public static final int abc_menu_enter_shortcut_label = 2131820578;
    public static final int abc_menu_function_shortcut_label = 2131820579;
    public static final int abc_menu_meta_shortcut_label = 2131820580;
    public static final int abc_menu_shift_shortcut_label = 2131820581;
    public static final int abc_menu_space_shortcut_label = 2131820582;
    public static final int abc_menu_sym_shortcut_label = 2131820583;
    /**
     * The run has no holes: abc_prepend_shortcut_label is 2131820584, which is 2131820567 plus its
     * 17 predecessors in the run.
     */
    public static final int abc_prepend_shortcut_label = 2131820584;
    public static final int abc_search_hint = 2131820585;
    public static final int abc_searchview_description_clear = 2131820586;
    public static final int abc_searchview_description_query = 2131820587;
    public static final int abc_searchview_description_search = 2131820588;
    public static final int abc_searchview_description_submit = 2131820589;
    public static final int abc_searchview_description_voice = 2131820590;
    public static final int abc_shareactionprovider_share_with = 2131820591;
    public static final int abc_shareactionprovider_share_with_application = 2131820592;
    public static final int abc_toolbar_collapse_description = 2131820593;
    /**
     * The value jumps 83 past the previous one (2131820676 minus 2131820593). The numbers in
     * between belong to no field here, so the order holds but the numbers are not contiguous.
     */
    public static final int appbar_scrolling_view_behavior = 2131820676;
    /**
     * This value stands alone, 190 above appbar_scrolling_view_behavior and 226 below the next
     * field, so its neighbours cannot be found by adding or subtracting one.
     */
    public static final int common_google_play_services_unknown_issue = 2131820866;

    /**
     * This starts the longest contiguous run: 112 fields from 2131821092 to 2131821203, each
     * exactly one above the field before it. The count matches the number of declarations from
     * here through gmts_yield_partner_not_tested_message.
     */
    public static final int gmts_ad_format_load_success_title = 2131821092;
    public static final int gmts_ad_load = 2131821093;
    public static final int gmts_ad_load_in_progress_title = 2131821094;
    public static final int gmts_ad_source_custom_event_title_format = 2131821095;
    public static final int gmts_ad_unit_details_title = 2131821096;
    public static final int gmts_ad_unit_format_label_format = 2131821097;
    public static final int gmts_ad_unit_id = 2131821098;
    public static final int gmts_ad_units = 2131821099;
    public static final int gmts_adapter = 2131821100;
    public static final int gmts_adapter_initialization_status = 2131821101;
    public static final int gmts_button_agree = 2131821102;
    public static final int gmts_button_cancel = 2131821103;
    public static final int gmts_button_load_ad = 2131821104;
    public static final int gmts_button_load_ads = 2131821105;
    public static final int gmts_button_ok = 2131821106;
    public static final int gmts_button_show_ad = 2131821107;
    public static final int gmts_button_try_again = 2131821108;
    public static final int gmts_compatible_with_format_ads = 2131821109;
    public static final int gmts_custom_event = 2131821110;
    public static final int gmts_disclaimer_confirmation = 2131821111;
    public static final int gmts_disclaimer_link_text = 2131821112;
    public static final int gmts_disclaimer_text = 2131821113;
    public static final int gmts_disclaimer_title = 2131821114;
    public static final int gmts_error_internal_error = 2131821115;
    public static final int gmts_error_invalid_request = 2131821116;
    public static final int gmts_error_missing_components_message = 2131821117;
    public static final int gmts_error_missing_components_title = 2131821118;
    public static final int gmts_error_network_error = 2131821119;
    public static final int gmts_error_no_fill_message = 2131821120;
    public static final int gmts_error_no_fill_title = 2131821121;
    public static final int gmts_error_unsupported_ad_load_format = 2131821122;
    public static final int gmts_error_yield_partner_no_fill_message = 2131821123;
    public static final int gmts_error_yield_partner_no_fill_title = 2131821124;
    public static final int gmts_failing_ad_units = 2131821125;
    public static final int gmts_format = 2131821126;
    /**
     * The gmts_format_* fields take five consecutive values, 2131821127 to 2131821131, in the
     * order banner, banner_interstitial, interstitial, native, rewarded. A range check from the
     * first to the last would hold only while that order and spacing stay unchanged.
     */
    public static final int gmts_format_banner = 2131821127;
    public static final int gmts_format_banner_interstitial = 2131821128;
    public static final int gmts_format_interstitial = 2131821129;
    public static final int gmts_format_native = 2131821130;
    public static final int gmts_format_rewarded = 2131821131;
    public static final int gmts_found = 2131821132;
    public static final int gmts_info_label = 2131821133;
    public static final int gmts_link_text_learn_more = 2131821134;
    public static final int gmts_loading_ads_message = 2131821135;
    public static final int gmts_loading_ads_title = 2131821136;
    public static final int gmts_log_text_app_id_missing = 2131821137;
    public static final int gmts_log_text_device_not_registered = 2131821138;
    public static final int gmts_manifest = 2131821139;
    public static final int gmts_mapped_ad_unit_details_title = 2131821140;
    public static final int gmts_mapped_ad_units = 2131821141;
    public static final int gmts_native_advertiser = 2131821142;
    public static final int gmts_native_body = 2131821143;
    public static final int gmts_native_contains_video_false = 2131821144;
    public static final int gmts_native_contains_video_true = 2131821145;
    public static final int gmts_native_cta = 2131821146;
    public static final int gmts_native_headline = 2131821147;
    public static final int gmts_native_icon = 2131821148;
    public static final int gmts_native_image = 2131821149;
    public static final int gmts_native_price = 2131821150;
    public static final int gmts_native_star_rating = 2131821151;
    public static final int gmts_native_store = 2131821152;
    public static final int gmts_no_ad_units_found = 2131821153;
    public static final int gmts_no_yield_groups_found = 2131821154;
    public static final int gmts_no_yield_partners_found = 2131821155;
    public static final int gmts_not_found = 2131821156;
    public static final int gmts_not_tested_label = 2131821157;
    public static final int gmts_not_tested_message = 2131821158;
    public static final int gmts_not_tested_title = 2131821159;
    public static final int gmts_num_ads_selected = 2131821160;
    /**
     * The field name is spelled exactly as declared, and any reference must match it character for
     * character.
     */
    public static final int gmts_open_bidding_load_error_inititialization_format = 2131821161;
    public static final int gmts_open_bidding_load_error_test_device_format = 2131821162;
    public static final int gmts_open_bidding_partner = 2131821163;
    public static final int gmts_open_bidding_partner_format = 2131821164;
    public static final int gmts_open_bidding_partners = 2131821165;
    public static final int gmts_parameter_label = 2131821166;
    public static final int gmts_placeholder_search_ad_source = 2131821167;
    public static final int gmts_placeholder_search_ad_units = 2131821168;
    public static final int gmts_placeholder_search_yield_groups = 2131821169;
    public static final int gmts_placeholder_search_yield_partner = 2131821170;
    public static final int gmts_register_device_button = 2131821171;
    public static final int gmts_register_device_detail = 2131821172;
    public static final int gmts_register_device_dismiss = 2131821173;
    public static final int gmts_register_device_title = 2131821174;
    public static final int gmts_retrieved_assets = 2131821175;
    public static final int gmts_sdk = 2131821176;
    public static final int gmts_search_title = 2131821177;
    public static final int gmts_section_ad_load = 2131821178;
    public static final int gmts_section_ad_source_configuration = 2131821179;
    public static final int gmts_section_ad_unit_info = 2131821180;
    public static final int gmts_section_configuration_errors = 2131821181;
    public static final int gmts_section_implementation = 2131821182;
    public static final int gmts_section_mapped_ad_unit_info = 2131821183;
    public static final int gmts_section_missing_components = 2131821184;
    public static final int gmts_section_open_bidding_ad_sources = 2131821185;
    public static final int gmts_section_open_bidding_yield_partners = 2131821186;
    public static final int gmts_section_waterfall_ad_sources = 2131821187;
    public static final int gmts_section_waterfall_ad_yield_partners = 2131821188;
    public static final int gmts_section_working = 2131821189;
    public static final int gmts_section_yield_group_info = 2131821190;
    public static final int gmts_section_yield_partner_configuration = 2131821191;
    /**
     * gmts_status_not_ready and gmts_status_ready are adjacent, 2131821192 and 2131821193. Their
     * order follows the names alphabetically, not readiness.
     */
    public static final int gmts_status_not_ready = 2131821192;
    public static final int gmts_status_ready = 2131821193;
    public static final int gmts_subtitle_open_bidding_ad_source = 2131821194;
    public static final int gmts_subtitle_waterfall_ad_source = 2131821195;
    public static final int gmts_used_by = 2131821196;
    public static final int gmts_version_string_format = 2131821197;
    public static final int gmts_working_ad_units = 2131821198;
    public static final int gmts_yield_groupID = 2131821199;
    public static final int gmts_yield_group_details_title = 2131821200;
    public static final int gmts_yield_group_format_label_format = 2131821201;
    public static final int gmts_yield_groups = 2131821202;
    public static final int gmts_yield_partner_not_tested_message = 2131821203;
    /**
     * This follows the end of the long run at 2131821203 after a gap of 36.
     */
    public static final int item_view_role_description = 2131821239;
    /**
     * This resumes 141 above item_view_role_description. It and the next field differ by 2
     * (2131821380 to 2131821382), so 2131821381 has no field here.
     */
    public static final int mtrl_badge_numberless_content_description = 2131821380;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131821382;
    /**
     * This is one above the previous field, so the two mtrl_exceed_max_badge_number_* fields are
     * consecutive even though the group as a whole is not.
     */
    public static final int mtrl_exceed_max_badge_number_suffix = 2131821383;
    /**
     * These are seven consecutive values, 2131821488 through 2131821494, starting 105 past
     * mtrl_exceed_max_badge_number_suffix.
     */
    public static final int offline_notification_text = 2131821488;
    public static final int offline_notification_title = 2131821489;
    public static final int offline_opt_in_confirm = 2131821490;
    public static final int offline_opt_in_confirmation = 2131821491;
    public static final int offline_opt_in_decline = 2131821492;
    public static final int offline_opt_in_message = 2131821493;
    public static final int offline_opt_in_title = 2131821494;
    /**
     * s1 to s7 take the seven consecutive values 2131821615 to 2131821621. So sN equals 2131821614
     * plus N; for example, s4 is 2131821614 + 4 = 2131821618. This relation lasts only while the
     * block stays unbroken and in this order. The block begins 121 above offline_opt_in_title.
     */
    public static final int s1 = 2131821615;
    public static final int s2 = 2131821616;
    public static final int s3 = 2131821617;
    public static final int s4 = 2131821618;
    public static final int s5 = 2131821619;
    public static final int s6 = 2131821620;
    public static final int s7 = 2131821621;
    /**
     * This is nine above s7, so the numbers 2131821622 to 2131821629 have no field here.
     */
    public static final int search_menu_title = 2131821630;
    /**
     * This is the last and largest value, 18 above search_menu_title. A field added with a number
     * above 2131821648 keeps the strict ascending order that the rest of the class follows.
     */
    public static final int status_bar_notification_info_overflow = 2131821648;
}
