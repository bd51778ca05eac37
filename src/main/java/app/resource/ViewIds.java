/*
 * Defines 1145 named int identifiers as public static final constants, with no methods and no
 * mutable state. Each value is the base 0x7f080000 plus the field's zero-based position in
 * declaration order. The low 16 bits therefore run from 0x0000 to 0x0478 without gaps, and no two
 * fields share a value. Fields are declared in the code-point order of their names, so name order
 * and numeric order are the same. Because every initializer is a constant expression, Java
 * compiles each value directly into any class that reads it, so a changed number only reaches
 * callers that are recompiled.
 */
package app.resource;

/**
 * All members are static, so code reads them as ViewIds.NAME and never needs an instance, and the
 * final modifier stops any subclass from adding fields under this type. Because the values are
 * distinct compile-time constants, any number of them can appear together as case labels in one
 * switch statement. Java rejects a switch in which two labels are equal.
 */
public final class ViewIds {
  /**
   * This field is at position zero, so it holds the base itself: 0x7f080000, or 2131230720 in
   * decimal. Every later field equals this base plus its position, so the field at position n
   * holds 2131230720 + n. The top byte 0x7f leaves the sign bit clear, so every value in the class
   * is a positive int. The largest, 0x7f080478, is 2131231864, well under Integer.MAX_VALUE of
   * 2147483647.
   */
  public static final int ALT = 0x7f080000;

  /**
   * Names made only of capitals and underscores come first, because 'A' to 'Z' (0x41 to 0x5a) sort
   * below every lowercase letter (0x61 to 0x7a). Inside that block the ordinary comparison holds.
   * BOTTOM_END precedes BOTTOM_START since 'E' is below 'S', so it gets 0x7f080001 against
   * 0x7f080002.
   */
  public static final int BOTTOM_END = 0x7f080001;

  public static final int BOTTOM_START = 0x7f080002;

  public static final int CTRL = 0x7f080003;

  public static final int FUNCTION = 0x7f080004;

  public static final int META = 0x7f080005;

  public static final int NO_DEBUG = 0x7f080006;

  public static final int SHIFT = 0x7f080007;

  public static final int SHOW_ALL = 0x7f080008;

  public static final int SHOW_PATH = 0x7f080009;

  public static final int SHOW_PROGRESS = 0x7f08000a;

  public static final int SYM = 0x7f08000b;

  public static final int TOP_END = 0x7f08000c;

  /**
   * This is the last of the 14 all-capital names, at position 13, hence 0x7f08000d. The lowercase
   * run that follows starts at position 14 and holds the other 1131 fields.
   */
  public static final int TOP_START = 0x7f08000d;

  /**
   * This is the first lowercase name, and it sorts after TOP_START because 'a' (0x61) is above 'T'
   * (0x54). It takes position 14, which gives 0x7f08000e. Against its neighbour accelerate the
   * second letters decide, 'b' before 'c'.
   */
  public static final int ab_setting_btn = 0x7f08000e;

  public static final int accelerate = 0x7f08000f;

  public static final int accessibility_action_clickable_span = 0x7f080010;

  /**
   * The numbered names in this run sort as text, not as numbers. When one name is a prefix of
   * another the shorter comes first; otherwise the first differing character decides. So the order
   * is _0, _1, _10 through _19, _2, _20 through _29, _3, _30, _31, then _4 through _9. That is
   * thirty-two fields in all, spanning 0x7f080011 to 0x7f080030.
   */
  public static final int accessibility_custom_action_0 = 0x7f080011;

  public static final int accessibility_custom_action_1 = 0x7f080012;

  public static final int accessibility_custom_action_10 = 0x7f080013;

  public static final int accessibility_custom_action_11 = 0x7f080014;

  public static final int accessibility_custom_action_12 = 0x7f080015;

  public static final int accessibility_custom_action_13 = 0x7f080016;

  public static final int accessibility_custom_action_14 = 0x7f080017;

  public static final int accessibility_custom_action_15 = 0x7f080018;

  public static final int accessibility_custom_action_16 = 0x7f080019;

  public static final int accessibility_custom_action_17 = 0x7f08001a;

  public static final int accessibility_custom_action_18 = 0x7f08001b;

  public static final int accessibility_custom_action_19 = 0x7f08001c;

  /**
   * The value for a suffix cannot be found by adding the suffix to the _0 value. Here _0 is
   * 0x7f080011 but _2 is 0x7f08001d, twelve higher. That is because _1 and the ten names _10 to
   * _19 sit between them, and _19 at 0x7f08001c is the direct predecessor.
   */
  public static final int accessibility_custom_action_2 = 0x7f08001d;

  public static final int accessibility_custom_action_20 = 0x7f08001e;

  public static final int accessibility_custom_action_21 = 0x7f08001f;

  public static final int accessibility_custom_action_22 = 0x7f080020;

  public static final int accessibility_custom_action_23 = 0x7f080021;

  public static final int accessibility_custom_action_24 = 0x7f080022;

  public static final int accessibility_custom_action_25 = 0x7f080023;

  public static final int accessibility_custom_action_26 = 0x7f080024;

  public static final int accessibility_custom_action_27 = 0x7f080025;

  public static final int accessibility_custom_action_28 = 0x7f080026;

  public static final int accessibility_custom_action_29 = 0x7f080027;

  public static final int accessibility_custom_action_3 = 0x7f080028;

  public static final int accessibility_custom_action_30 = 0x7f080029;

  public static final int accessibility_custom_action_31 = 0x7f08002a;

  public static final int accessibility_custom_action_4 = 0x7f08002b;

  public static final int accessibility_custom_action_5 = 0x7f08002c;

  public static final int accessibility_custom_action_6 = 0x7f08002d;

  public static final int accessibility_custom_action_7 = 0x7f08002e;

  public static final int accessibility_custom_action_8 = 0x7f08002f;

  /**
   * This field closes the thirty-two field run at 0x7f080030. Suffix 9 comes last because '9'
   * (0x39) is the highest digit and no other suffix in the run starts with it. The next field
   * begins "acti", which follows "acce" since 't' is above 'c'.
   */
  public static final int accessibility_custom_action_9 = 0x7f080030;

  /**
   * These names show how a digit, a capital and an underscore rank after a shared stem: '0' is
   * 0x30, 'D' is 0x44, 'U' is 0x55 and '_' is 0x5f. So action0 takes 0x7f080031, then come
   * actionDown and actionUp. Only after them come action_bar at 0x7f080034 and every other action_
   * name.
   */
  public static final int action0 = 0x7f080031;

  public static final int actionDown = 0x7f080032;

  public static final int actionUp = 0x7f080033;

  public static final int action_bar = 0x7f080034;

  public static final int action_bar_activity_content = 0x7f080035;

  public static final int action_bar_container = 0x7f080036;

  public static final int action_bar_root = 0x7f080037;

  public static final int action_bar_spinner = 0x7f080038;

  public static final int action_bar_subtitle = 0x7f080039;

  public static final int action_bar_text_title = 0x7f08003a;

  public static final int action_bar_title = 0x7f08003b;

  public static final int action_button = 0x7f08003c;

  public static final int action_container = 0x7f08003d;

  public static final int action_context_bar = 0x7f08003e;

  public static final int action_divider = 0x7f08003f;

  public static final int action_image = 0x7f080040;

  public static final int action_menu_divider = 0x7f080041;

  public static final int action_menu_presenter = 0x7f080042;

  public static final int action_mode_bar = 0x7f080043;

  public static final int action_mode_bar_stub = 0x7f080044;

  public static final int action_mode_close_button = 0x7f080045;

  public static final int action_navigation_dashboard_to_verifyPromoDescFragment = 0x7f080046;

  public static final int action_option_list = 0x7f080047;

  public static final int action_option_title = 0x7f080048;

  public static final int action_text = 0x7f080049;

  public static final int action_verifyPromoDescFragment_to_verifyPromoFragment = 0x7f08004a;

  /**
   * The actionbar_ names follow the whole action_ group because, after the shared "action", '_'
   * (0x5f) sorts below 'b' (0x62). A new name starting with action_ therefore belongs before this
   * field, not among the actionbar_ ones.
   */
  public static final int actionbar_actionview_1 = 0x7f08004b;

  public static final int actionbar_back_arrow = 0x7f08004c;

  public static final int actionbar_frame = 0x7f08004d;

  public static final int actionbar_left_menu = 0x7f08004e;

  public static final int actionbar_left_menu_notify_indicator = 0x7f08004f;

  public static final int actionbar_menu = 0x7f080050;

  public static final int actionbar_right_action = 0x7f080051;

  /**
   * actions follows actionbar_right_action because, after "action", 's' ranks above 'b'. It sits
   * at position 82 and holds 0x7f080052.
   */
  public static final int actions = 0x7f080052;

  public static final int activity_chooser_view_content = 0x7f080053;

  public static final int activity_container = 0x7f080054;

  public static final int ad_advertiser = 0x7f080055;

  public static final int ad_app_icon = 0x7f080056;

  public static final int ad_body = 0x7f080057;

  public static final int ad_call_to_action = 0x7f080058;

  public static final int ad_frame = 0x7f080059;

  public static final int ad_headline = 0x7f08005a;

  public static final int ad_media = 0x7f08005b;

  public static final int ad_pic = 0x7f08005c;

  public static final int ad_price = 0x7f08005d;

  public static final int ad_provider = 0x7f08005e;

  public static final int ad_stars = 0x7f08005f;

  public static final int ad_store = 0x7f080060;

  public static final int ad_view = 0x7f080061;

  /**
   * add comes after every ad_ name because the third characters compare as '_' (0x5f) against 'd'
   * (0x64). Its position is 98, so its value is 0x7f080062, or 2131230818 in decimal.
   */
  public static final int add = 0x7f080062;

  public static final int add_automatic_rule_btn = 0x7f080063;

  public static final int adjust_height = 0x7f080064;

  public static final int adjust_width = 0x7f080065;

  public static final int alertTitle = 0x7f080066;

  public static final int aligned = 0x7f080067;

  /**
   * all, allStates and always show a prefix rule and a letter rule together. all is a prefix of
   * allStates, so it comes first. allStates precedes always because 'l' is below 'w' at the third
   * character.
   */
  public static final int all = 0x7f080068;

  public static final int allStates = 0x7f080069;

  public static final int always = 0x7f08006a;

  public static final int animateToEnd = 0x7f08006b;

  public static final int animateToStart = 0x7f08006c;

  /**
   * antiClockwise precedes anticipate because at the fifth character the capital 'C' (0x43) is
   * below the lowercase 'c' (0x63). Name order is case sensitive, so two names that differ only in
   * case never compare as equal.
   */
  public static final int antiClockwise = 0x7f08006d;

  public static final int anticipate = 0x7f08006e;

  public static final int app_update_info_detail = 0x7f08006f;

  public static final int arc = 0x7f080070;

  public static final int asConfigured = 0x7f080071;

  public static final int async = 0x7f080072;

  /**
   * After the shared "auto", 'C' (0x43) ranks below '_' (0x5f), which ranks below 'm' (0x6d). So
   * auto is followed by autoComplete, autoCompleteToEnd, autoCompleteToStart, auto_fit and
   * automatic, in that order. The six fields take 0x7f080073 to 0x7f080078.
   */
  public static final int auto = 0x7f080073;

  public static final int autoComplete = 0x7f080074;

  public static final int autoCompleteToEnd = 0x7f080075;

  public static final int autoCompleteToStart = 0x7f080076;

  public static final int auto_fit = 0x7f080077;

  public static final int automatic = 0x7f080078;

  public static final int banner_button = 0x7f080079;

  public static final int banner_group = 0x7f08007a;

  public static final int banner_img = 0x7f08007b;

  public static final int barrier = 0x7f08007c;

  public static final int base_dialog_title = 0x7f08007d;

  public static final int baseline = 0x7f08007e;

  public static final int battery_charging_screen_activity = 0x7f08007f;

  public static final int battery_info_detail = 0x7f080080;

  public static final int beginOnFirstDraw = 0x7f080081;

  public static final int beginning = 0x7f080082;

  public static final int bestChoice = 0x7f080083;

  public static final int block_number_title = 0x7f080084;

  public static final int blocking = 0x7f080085;

  public static final int body = 0x7f080086;

  /**
   * bottom holds 0x7f080087 and top holds 0x7f0803e5. Because order and identity are case
   * sensitive, they stay separate from BOTTOM_END at 0x7f080001 and TOP_END at 0x7f08000c.
   */
  public static final int bottom = 0x7f080087;

  public static final int bottom_text = 0x7f080088;

  public static final int bounce = 0x7f080089;

  public static final int box_count = 0x7f08008a;

  public static final int browser_actions_header_text = 0x7f08008b;

  public static final int browser_actions_menu_item_icon = 0x7f08008c;

  public static final int browser_actions_menu_item_text = 0x7f08008d;

  public static final int browser_actions_menu_items = 0x7f08008e;

  public static final int browser_actions_menu_view = 0x7f08008f;

  /**
   * The btn names with a capital right after the stem are btnIdle, btnOutgoingCall and btnRing.
   * They come before every btn_ name because capitals rank below the underscore. btnIdle sits at
   * position 144, value 2131230864 in decimal.
   */
  public static final int btnIdle = 0x7f080090;

  public static final int btnOutgoingCall = 0x7f080091;

  public static final int btnRing = 0x7f080092;

  /**
   * This is the first of the btn_ names, a run of twenty-seven consecutive fields from 0x7f080093
   * to 0x7f0800ad. The name after the run starts "bu", which follows "bt" because 'u' ranks above
   * 't'.
   */
  public static final int btn_api_test = 0x7f080093;

  public static final int btn_auth_info = 0x7f080094;

  public static final int btn_copy = 0x7f080095;

  public static final int btn_daily_sync_job = 0x7f080096;

  public static final int btn_db_version_minus = 0x7f080097;

  public static final int btn_exchange = 0x7f080098;

  public static final int btn_first = 0x7f080099;

  public static final int btn_hl_version_minus = 0x7f08009a;

  public static final int btn_info_center = 0x7f08009b;

  public static final int btn_mediation_test_suite = 0x7f08009c;

  public static final int btn_minus = 0x7f08009d;

  public static final int btn_next = 0x7f08009e;

  public static final int btn_plus = 0x7f08009f;

  public static final int btn_promo = 0x7f0800a0;

  public static final int btn_purchase_state = 0x7f0800a1;

  public static final int btn_request = 0x7f0800a2;

  public static final int btn_second = 0x7f0800a3;

  public static final int btn_send_daily_callreport = 0x7f0800a4;

  public static final int btn_send_push = 0x7f0800a5;

  public static final int btn_send_verification_code = 0x7f0800a6;

  public static final int btn_set_default_app = 0x7f0800a7;

  public static final int btn_sign_in_with_fb = 0x7f0800a8;

  public static final int btn_sign_in_with_google = 0x7f0800a9;

  public static final int btn_start_daily_sync_job = 0x7f0800aa;

  public static final int btn_switch = 0x7f0800ab;

  public static final int btn_update_db = 0x7f0800ac;

  public static final int btn_update_protect = 0x7f0800ad;

  public static final int build_version_title = 0x7f0800ae;

  /**
   * button, buttonPanel and button_field follow the same order of digit, then capital, then
   * underscore. button is at position 175, value 0x7f0800af.
   */
  public static final int button = 0x7f0800af;

  public static final int buttonPanel = 0x7f0800b0;

  public static final int button_field = 0x7f0800b1;

  public static final int cache_measures = 0x7f0800b2;

  public static final int call_icon = 0x7f0800b3;

  public static final int call_switch_image = 0x7f0800b4;

  public static final int call_time = 0x7f0800b5;

  public static final int call_type_icon = 0x7f0800b6;

  public static final int callfilter_db_setting_container = 0x7f0800b7;

  public static final int cancel_action = 0x7f0800b8;

  public static final int cancel_btn = 0x7f0800b9;

  public static final int cancel_button = 0x7f0800ba;

  public static final int carryVelocity = 0x7f0800bb;

  public static final int cb_already_read = 0x7f0800bc;

  public static final int cb_call_window = 0x7f0800bd;

  public static final int cb_spam_db = 0x7f0800be;

  public static final int cb_spam_db_realtime = 0x7f0800bf;

  public static final int center = 0x7f0800c0;

  public static final int center_horizontal = 0x7f0800c1;

  public static final int center_icon = 0x7f0800c2;

  public static final int center_subtitle = 0x7f0800c3;

  public static final int center_title = 0x7f0800c4;

  public static final int center_vertical = 0x7f0800c5;

  public static final int chain = 0x7f0800c6;

  public static final int chains = 0x7f0800c7;

  public static final int check_update_btn = 0x7f0800c8;

  public static final int checkbox = 0x7f0800c9;

  public static final int checkbox_group = 0x7f0800ca;

  public static final int checkbox_msg = 0x7f0800cb;

  public static final int checked = 0x7f0800cc;

  /**
   * The order here is chip, then chip1 to chip3, then chip_group. The digits (0x31 to 0x33) rank
   * below the underscore, so the numbered names sit between the bare name and the underscore form.
   * chip holds 0x7f0800cd and chip_group 0x7f0800d1, four above it.
   */
  public static final int chip = 0x7f0800cd;

  public static final int chip1 = 0x7f0800ce;

  public static final int chip2 = 0x7f0800cf;

  public static final int chip3 = 0x7f0800d0;

  public static final int chip_group = 0x7f0800d1;

  public static final int chronometer = 0x7f0800d2;

  public static final int circle_center = 0x7f0800d3;

  public static final int circle_scan_view = 0x7f0800d4;

  public static final int circle_view_container = 0x7f0800d5;

  public static final int circular_progress = 0x7f0800d6;

  public static final int cl_dash_board_card = 0x7f0800d7;

  public static final int cl_dash_head = 0x7f0800d8;

  public static final int cl_empty_views = 0x7f0800d9;

  public static final int cl_sub_head = 0x7f0800da;

  public static final int cl_sub_main = 0x7f0800db;

  public static final int cl_sub_month = 0x7f0800dc;

  public static final int cl_sub_year = 0x7f0800dd;

  public static final int cl_update_db_main = 0x7f0800de;

  public static final int clear_countdown_button = 0x7f0800df;

  public static final int clear_data_btn = 0x7f0800e0;

  public static final int clear_text = 0x7f0800e1;

  public static final int clip_horizontal = 0x7f0800e2;

  public static final int clip_vertical = 0x7f0800e3;

  public static final int clockwise = 0x7f0800e4;

  public static final int close_button = 0x7f0800e5;

  public static final int closest = 0x7f0800e6;

  public static final int collapseActionView = 0x7f0800e7;

  /**
   * column and column_reverse precede the names that start with "com", because at the third
   * character 'l' ranks below 'm'.
   */
  public static final int column = 0x7f0800e8;

  public static final int column_reverse = 0x7f0800e9;

  public static final int com_facebook_body_frame = 0x7f0800ea;

  public static final int com_facebook_button_xout = 0x7f0800eb;

  public static final int com_facebook_device_auth_instructions = 0x7f0800ec;

  public static final int com_facebook_fragment_container = 0x7f0800ed;

  public static final int com_facebook_login_fragment_progress_bar = 0x7f0800ee;

  public static final int com_facebook_smart_instructions_0 = 0x7f0800ef;

  public static final int com_facebook_smart_instructions_or = 0x7f0800f0;

  public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 0x7f0800f1;

  public static final int com_facebook_tooltip_bubble_view_text_body = 0x7f0800f2;

  public static final int com_facebook_tooltip_bubble_view_top_pointer = 0x7f0800f3;

  public static final int complete_icon = 0x7f0800f4;

  public static final int confirm_button = 0x7f0800f5;

  public static final int confirmation_code = 0x7f0800f6;

  public static final int constraint = 0x7f0800f7;

  public static final int constraintLayout = 0x7f0800f8;

  public static final int container = 0x7f0800f9;

  public static final int content = 0x7f0800fa;

  public static final int contentPanel = 0x7f0800fb;

  public static final int content_container = 0x7f0800fc;

  public static final int contiguous = 0x7f0800fd;

  public static final int coordinator = 0x7f0800fe;

  public static final int cos = 0x7f0800ff;

  public static final int countdown_hour = 0x7f080100;

  public static final int countdown_minute = 0x7f080101;

  public static final int countdown_time_view = 0x7f080102;

  public static final int countdown_time_view_group = 0x7f080103;

  public static final int counterclockwise = 0x7f080104;

  public static final int currentState = 0x7f080105;

  public static final int custom = 0x7f080106;

  public static final int customPanel = 0x7f080107;

  public static final int custom_container = 0x7f080108;

  public static final int cut = 0x7f080109;

  public static final int dark = 0x7f08010a;

  public static final int dash_board_card = 0x7f08010b;

  public static final int dataBinding = 0x7f08010c;

  public static final int date_picker_actions = 0x7f08010d;

  public static final int db_action_btn = 0x7f08010e;

  public static final int decelerate = 0x7f08010f;

  public static final int decelerateAndComplete = 0x7f080110;

  public static final int decor_content_parent = 0x7f080111;

  public static final int default_activity_button = 0x7f080112;

  public static final int deleteButton = 0x7f080113;

  public static final int deltaRelative = 0x7f080114;

  public static final int dependency_ordering = 0x7f080115;

  public static final int design_bottom_sheet = 0x7f080116;

  public static final int design_menu_item_action_area = 0x7f080117;

  public static final int design_menu_item_action_area_stub = 0x7f080118;

  public static final int design_menu_item_text = 0x7f080119;

  public static final int design_navigation_view = 0x7f08011a;

  public static final int detail_message = 0x7f08011b;

  public static final int detail_setting_view = 0x7f08011c;

  public static final int detail_symbol = 0x7f08011d;

  public static final int deviceids_holder = 0x7f08011e;

  public static final int dialog_button = 0x7f08011f;

  /**
   * This name differs from dialog_button only after "dialog_butto", where 'n' ranks below 't'. So
   * the two sit side by side with the distinct values 0x7f08011f and 0x7f080120.
   */
  public static final int dialog_buttton = 0x7f080120;

  public static final int dialog_edittext_1 = 0x7f080121;

  public static final int dialog_edittext_2 = 0x7f080122;

  public static final int dialog_icon_title = 0x7f080123;

  public static final int dialog_input_box = 0x7f080124;

  public static final int dialog_input_desc_info = 0x7f080125;

  public static final int dialog_input_field = 0x7f080126;

  public static final int dialog_input_phone_info = 0x7f080127;

  public static final int dialog_listview = 0x7f080128;

  public static final int dialog_main_body = 0x7f080129;

  public static final int dialog_message = 0x7f08012a;

  public static final int dialog_text_title = 0x7f08012b;

  public static final int dialog_title = 0x7f08012c;

  /**
   * dialpad is followed by dialpadChooser and then by the dialpad_ names, again capitals before
   * the underscore. dialpad sits at position 301, value 2131231021 in decimal.
   */
  public static final int dialpad = 0x7f08012d;

  public static final int dialpadChooser = 0x7f08012e;

  public static final int dialpad_back = 0x7f08012f;

  public static final int dialpad_floating_action_button = 0x7f080130;

  public static final int dialpad_floating_action_button_margin_bottom = 0x7f080131;

  public static final int dialpad_key_horizontal_placeholder = 0x7f080132;

  public static final int dialpad_key_icon_or_letters_layout = 0x7f080133;

  public static final int dialpad_key_layout = 0x7f080134;

  public static final int dialpad_key_letters = 0x7f080135;

  public static final int dialpad_key_number = 0x7f080136;

  public static final int dialpad_key_secondary_letters = 0x7f080137;

  public static final int dialpad_key_voicemail = 0x7f080138;

  public static final int dialpad_overflow = 0x7f080139;

  public static final int dialpad_view = 0x7f08013a;

  public static final int digits = 0x7f08013b;

  public static final int digits_container = 0x7f08013c;

  public static final int digits_hint = 0x7f08013d;

  public static final int dimensions = 0x7f08013e;

  public static final int direct = 0x7f08013f;

  public static final int disableHome = 0x7f080140;

  public static final int disablePostScroll = 0x7f080141;

  public static final int disableScroll = 0x7f080142;

  public static final int disable_dnd_btn = 0x7f080143;

  public static final int disable_group = 0x7f080144;

  public static final int disable_radio = 0x7f080145;

  public static final int disable_text = 0x7f080146;

  public static final int disjoint = 0x7f080147;

  public static final int display_always = 0x7f080148;

  public static final int divider = 0x7f080149;

  public static final int dot_one = 0x7f08014a;

  public static final int dot_three = 0x7f08014b;

  public static final int dot_two = 0x7f08014c;

  public static final int dragAnticlockwise = 0x7f08014d;

  public static final int dragClockwise = 0x7f08014e;

  public static final int dragDown = 0x7f08014f;

  public static final int dragEnd = 0x7f080150;

  public static final int dragLeft = 0x7f080151;

  public static final int dragRight = 0x7f080152;

  public static final int dragStart = 0x7f080153;

  public static final int dragUp = 0x7f080154;

  public static final int drawer_banner = 0x7f080155;

  public static final int drawer_banner_container = 0x7f080156;

  public static final int drawer_general_button = 0x7f080157;

  public static final int drawer_item_notify_indicator = 0x7f080158;

  public static final int drawer_layout = 0x7f080159;

  public static final int dropdown_menu = 0x7f08015a;

  public static final int easeIn = 0x7f08015b;

  public static final int easeInOut = 0x7f08015c;

  public static final int easeOut = 0x7f08015d;

  public static final int east = 0x7f08015e;

  public static final int editPhoneNumber = 0x7f08015f;

  public static final int edit_query = 0x7f080160;

  public static final int edt_sms = 0x7f080161;

  /**
   * The number words are spread through the file by spelling, not by the number they name. Their
   * values are eight 0x7f080162, five 0x183, four 0x18e, nine 0x2b0, one 0x2ca, seven 0x351, six
   * 0x35c, three 0x3d0, two 0x44d and zero 0x477; after eight, only the low halves are shown. No
   * arithmetic on one of them yields another.
   */
  public static final int eight = 0x7f080162;

  public static final int elastic = 0x7f080163;

  public static final int empty_view = 0x7f080164;

  public static final int empty_view_inflate = 0x7f080165;

  public static final int empty_view_stub = 0x7f080166;

  public static final int enable_dnd_btn = 0x7f080167;

  public static final int enable_group = 0x7f080168;

  public static final int enable_radio = 0x7f080169;

  public static final int enable_text = 0x7f08016a;

  public static final int end = 0x7f08016b;

  public static final int endToStart = 0x7f08016c;

  public static final int end_call_space = 0x7f08016d;

  public static final int end_padder = 0x7f08016e;

  public static final int end_time_group = 0x7f08016f;

  public static final int enlarge_calllog = 0x7f080170;

  public static final int enterAlways = 0x7f080171;

  public static final int enterAlwaysCollapsed = 0x7f080172;

  public static final int et_phone_number = 0x7f080173;

  public static final int exitUntilCollapsed = 0x7f080174;

  public static final int expand_activities_button = 0x7f080175;

  public static final int expanded_menu = 0x7f080176;

  public static final int expiration_info = 0x7f080177;

  public static final int fade = 0x7f080178;

  public static final int fake_server_time_btn = 0x7f080179;

  public static final int fill = 0x7f08017a;

  public static final int fill_horizontal = 0x7f08017b;

  public static final int fill_vertical = 0x7f08017c;

  public static final int filled = 0x7f08017d;

  public static final int first_button = 0x7f08017e;

  public static final int first_line_msg = 0x7f08017f;

  public static final int first_line_text = 0x7f080180;

  public static final int firstline_text = 0x7f080181;

  public static final int fitToContents = 0x7f080182;

  public static final int five = 0x7f080183;

  public static final int fixed = 0x7f080184;

  public static final int fl_launch_view = 0x7f080185;

  public static final int fl_mask = 0x7f080186;

  public static final int flex_end = 0x7f080187;

  public static final int flex_start = 0x7f080188;

  public static final int flip = 0x7f080189;

  public static final int floating = 0x7f08018a;

  public static final int floating_action_btn = 0x7f08018b;

  public static final int flurry_banner_layout = 0x7f08018c;

  public static final int forever = 0x7f08018d;

  public static final int four = 0x7f08018e;

  public static final int fragment_big_ad_view_container = 0x7f08018f;

  public static final int fragment_container = 0x7f080190;

  public static final int fragment_container_view_tag = 0x7f080191;

  public static final int fragment_main_container = 0x7f080192;

  public static final int fri_button = 0x7f080193;

  public static final int from_time_group = 0x7f080194;

  public static final int function_icon = 0x7f080195;

  public static final int function_info = 0x7f080196;

  public static final int general_button = 0x7f080197;

  public static final int get_crash_btn = 0x7f080198;

  public static final int get_kuma_pro_btn = 0x7f080199;

  public static final int get_pro_button_frame = 0x7f08019a;

  public static final int ghost_view = 0x7f08019b;

  public static final int ghost_view_holder = 0x7f08019c;

  public static final int give_us_a_review_landmine_button = 0x7f08019d;

  public static final int give_us_a_review_landmine_main_layout = 0x7f08019e;

  public static final int give_us_a_review_landmine_text_1 = 0x7f08019f;

  public static final int give_us_a_review_landmine_text_2 = 0x7f0801a0;

  public static final int gmts_action_button = 0x7f0801a1;

  public static final int gmts_ad_view_frame = 0x7f0801a2;

  public static final int gmts_caption_image = 0x7f0801a3;

  public static final int gmts_caption_label = 0x7f0801a4;

  public static final int gmts_captions_container = 0x7f0801a5;

  public static final int gmts_check_image = 0x7f0801a6;

  public static final int gmts_checkbox = 0x7f0801a7;

  public static final int gmts_confirmation_text = 0x7f0801a8;

  public static final int gmts_container = 0x7f0801a9;

  public static final int gmts_content = 0x7f0801aa;

  public static final int gmts_content_view = 0x7f0801ab;

  public static final int gmts_detail_text = 0x7f0801ac;

  public static final int gmts_details_layout = 0x7f0801ad;

  public static final int gmts_disclaimer_body = 0x7f0801ae;

  public static final int gmts_dismiss_button = 0x7f0801af;

  public static final int gmts_header_title = 0x7f0801b0;

  public static final int gmts_image_view = 0x7f0801b1;

  public static final int gmts_load_ads = 0x7f0801b2;

  public static final int gmts_main_content = 0x7f0801b3;

  public static final int gmts_main_toolbar = 0x7f0801b4;

  public static final int gmts_native_assets = 0x7f0801b5;

  public static final int gmts_pager = 0x7f0801b6;

  public static final int gmts_recycler = 0x7f0801b7;

  public static final int gmts_register_button = 0x7f0801b8;

  public static final int gmts_register_image = 0x7f0801b9;

  public static final int gmts_search = 0x7f0801ba;

  public static final int gmts_search_view = 0x7f0801bb;

  public static final int gmts_secondary_toolbar = 0x7f0801bc;

  public static final int gmts_tab = 0x7f0801bd;

  public static final int gmts_title_text = 0x7f0801be;

  public static final int gmts_toolbar = 0x7f0801bf;

  public static final int go_web_info = 0x7f0801c0;

  /**
   * gone, invisible and visible are far apart because each sorts by its own first letters. They
   * hold 0x7f0801c1, 0x7f0801fa and 0x7f080467.
   */
  public static final int gone = 0x7f0801c1;

  public static final int google_advertizing_id = 0x7f0801c2;

  public static final int graph = 0x7f0801c3;

  public static final int graph_wrap = 0x7f0801c4;

  public static final int grid = 0x7f0801c5;

  public static final int group_divider = 0x7f0801c6;

  public static final int grouping = 0x7f0801c7;

  public static final int groups = 0x7f0801c8;

  public static final int guideline = 0x7f0801c9;

  public static final int guideline2 = 0x7f0801ca;

  public static final int guideline_horizontal_center = 0x7f0801cb;

  public static final int header_title = 0x7f0801cc;

  public static final int hideable = 0x7f0801cd;

  public static final int hint_indicator_iv = 0x7f0801ce;

  public static final int hint_tv = 0x7f0801cf;

  public static final int home = 0x7f0801d0;

  public static final int homeAsUp = 0x7f0801d1;

  public static final int honorRequest = 0x7f0801d2;

  public static final int horizontal_only = 0x7f0801d3;

  public static final int hour_lowercase_title = 0x7f0801d4;

  public static final int iap_purchase_btn = 0x7f0801d5;

  public static final int iap_subscribe_btn = 0x7f0801d6;

  public static final int icon = 0x7f0801d7;

  public static final int icon_group = 0x7f0801d8;

  public static final int icon_only = 0x7f0801d9;

  public static final int ifRoom = 0x7f0801da;

  public static final int ignore = 0x7f0801db;

  public static final int ignoreRequest = 0x7f0801dc;

  public static final int ild_container = 0x7f0801dd;

  public static final int ild_country = 0x7f0801de;

  public static final int ild_rate = 0x7f0801df;

  public static final int image = 0x7f0801e0;

  /**
   * After "image", 'V' (0x56) ranks below '_' (0x5f), which ranks below 's' (0x73). So image is
   * followed by imageView, imageView2 through imageView6, image_container and imageswitcher, in
   * that order. The bare imageView comes before imageView2 because it is a prefix of it. imageView
   * holds 0x7f0801e1.
   */
  public static final int imageView = 0x7f0801e1;

  public static final int imageView2 = 0x7f0801e2;

  public static final int imageView3 = 0x7f0801e3;

  public static final int imageView4 = 0x7f0801e4;

  public static final int imageView5 = 0x7f0801e5;

  public static final int imageView6 = 0x7f0801e6;

  public static final int image_container = 0x7f0801e7;

  public static final int imageswitcher = 0x7f0801e8;

  public static final int img_call_type = 0x7f0801e9;

  public static final int img_icon = 0x7f0801ea;

  public static final int imgbtn_back = 0x7f0801eb;

  public static final int immediateStop = 0x7f0801ec;

  public static final int included = 0x7f0801ed;

  public static final int indicator = 0x7f0801ee;

  public static final int info = 0x7f0801ef;

  public static final int info_title = 0x7f0801f0;

  public static final int inline = 0x7f0801f1;

  public static final int insert_number_to_db = 0x7f0801f2;

  public static final int insert_number_to_hotlist = 0x7f0801f3;

  public static final int intro_banner_layout = 0x7f0801f4;

  public static final int intro_message = 0x7f0801f5;

  public static final int intro_primary_title = 0x7f0801f6;

  public static final int intro_secondary_title = 0x7f0801f7;

  public static final int intro_stub = 0x7f0801f8;

  public static final int intro_stub_inflate = 0x7f0801f9;

  public static final int invisible = 0x7f0801fa;

  public static final int inward = 0x7f0801fb;

  public static final int italic = 0x7f0801fc;

  public static final int item_touch_helper_previous_elevation = 0x7f0801fd;

  /**
   * This is the first of nineteen iv_ names, 0x7f0801fe to 0x7f080210. iv_ comes after
   * item_touch_helper_previous_elevation because at the second character 'v' ranks above 't'.
   */
  public static final int iv_call_log = 0x7f0801fe;

  public static final int iv_click_icon = 0x7f0801ff;

  public static final int iv_close = 0x7f080200;

  public static final int iv_contact = 0x7f080201;

  public static final int iv_dash_board = 0x7f080202;

  public static final int iv_item_icon = 0x7f080203;

  public static final int iv_left_icon = 0x7f080204;

  public static final int iv_main = 0x7f080205;

  public static final int iv_metaphor = 0x7f080206;

  public static final int iv_more = 0x7f080207;

  public static final int iv_partnerlogo = 0x7f080208;

  public static final int iv_phone = 0x7f080209;

  public static final int iv_promo = 0x7f08020a;

  public static final int iv_right_icon = 0x7f08020b;

  public static final int iv_storage = 0x7f08020c;

  public static final int iv_sub_one_month = 0x7f08020d;

  public static final int iv_sub_one_year = 0x7f08020e;

  public static final int iv_topic = 0x7f08020f;

  public static final int iv_whoscall_logo = 0x7f080210;

  public static final int jumpToEnd = 0x7f080211;

  public static final int jumpToStart = 0x7f080212;

  public static final int labeled = 0x7f080213;

  public static final int lang_setting_btn = 0x7f080214;

  public static final int large = 0x7f080215;

  public static final int layout = 0x7f080216;

  /**
   * left is at 0x7f080217 and right at 0x7f080305, 238 apart. Paired names like these are not at
   * any fixed distance, so each must be read from its own field.
   */
  public static final int left = 0x7f080217;

  public static final int leftToRight = 0x7f080218;

  public static final int left_arrow_1 = 0x7f080219;

  public static final int left_arrow_2 = 0x7f08021a;

  public static final int left_arrow_3 = 0x7f08021b;

  public static final int left_button = 0x7f08021c;

  public static final int left_button_text = 0x7f08021d;

  public static final int left_drawer = 0x7f08021e;

  public static final int left_icon = 0x7f08021f;

  public static final int left_image = 0x7f080220;

  public static final int left_radio = 0x7f080221;

  public static final int left_text = 0x7f080222;

  public static final int light = 0x7f080223;

  public static final int line1 = 0x7f080224;

  public static final int line2 = 0x7f080225;

  public static final int line3 = 0x7f080226;

  public static final int line4 = 0x7f080227;

  public static final int linear = 0x7f080228;

  public static final int linearLayout = 0x7f080229;

  public static final int linearLayout2 = 0x7f08022a;

  public static final int listMode = 0x7f08022b;

  public static final int list_item = 0x7f08022c;

  public static final int listview = 0x7f08022d;

  /**
   * This starts the thirty-five ll_ names, 0x7f08022e to 0x7f080250. They follow listview because
   * "ll" ranks above "li" at the second character.
   */
  public static final int ll_ad_container = 0x7f08022e;

  public static final int ll_base = 0x7f08022f;

  public static final int ll_block_fail_settings = 0x7f080230;

  public static final int ll_button = 0x7f080231;

  public static final int ll_call_log = 0x7f080232;

  public static final int ll_card_promo = 0x7f080233;

  public static final int ll_change_ad_server = 0x7f080234;

  public static final int ll_change_server = 0x7f080235;

  public static final int ll_change_update_config = 0x7f080236;

  public static final int ll_check_and_next = 0x7f080237;

  public static final int ll_check_switch_function = 0x7f080238;

  public static final int ll_code = 0x7f080239;

  public static final int ll_confirm = 0x7f08023a;

  public static final int ll_counts = 0x7f08023b;

  public static final int ll_dialer_hide = 0x7f08023c;

  public static final int ll_dialog = 0x7f08023d;

  public static final int ll_dialog_main = 0x7f08023e;

  public static final int ll_dnd = 0x7f08023f;

  public static final int ll_enable_intro_with_auth_setting = 0x7f080240;

  public static final int ll_fb_config_settings = 0x7f080241;

  public static final int ll_incoming = 0x7f080242;

  public static final int ll_intercept = 0x7f080243;

  public static final int ll_logo = 0x7f080244;

  public static final int ll_main = 0x7f080245;

  public static final int ll_more = 0x7f080246;

  public static final int ll_multiple_foreground_services_setting = 0x7f080247;

  public static final int ll_no_search_results = 0x7f080248;

  public static final int ll_permission = 0x7f080249;

  public static final int ll_permission_hint = 0x7f08024a;

  public static final int ll_permission_mask = 0x7f08024b;

  public static final int ll_realm_db_fail_settings = 0x7f08024c;

  public static final int ll_recent_status = 0x7f08024d;

  public static final int ll_sign_in = 0x7f08024e;

  public static final int ll_update_db = 0x7f08024f;

  public static final int ll_update_status = 0x7f080250;

  public static final int lockscreen_main_container = 0x7f080251;

  public static final int mail_switch_view = 0x7f080252;

  public static final int main = 0x7f080253;

  public static final int main_container = 0x7f080254;

  public static final int manual_update_button = 0x7f080255;

  /**
   * "mas" ranks before "mat" since 's' is below 't', so masked comes first. The match_ names
   * follow, ordered by the letter after the underscore: 'c', then 'h', then 'p'.
   */
  public static final int masked = 0x7f080256;

  public static final int match_constraint = 0x7f080257;

  public static final int match_header = 0x7f080258;

  public static final int match_parent = 0x7f080259;

  /**
   * This begins the material_ names, which run to material_value_index at 0x7f08026c.
   * material_clock_display is at position 602, value 2131231322 in decimal.
   */
  public static final int material_clock_display = 0x7f08025a;

  public static final int material_clock_face = 0x7f08025b;

  public static final int material_clock_hand = 0x7f08025c;

  public static final int material_clock_period_am_button = 0x7f08025d;

  public static final int material_clock_period_pm_button = 0x7f08025e;

  public static final int material_clock_period_toggle = 0x7f08025f;

  public static final int material_hour_text_input = 0x7f080260;

  public static final int material_hour_tv = 0x7f080261;

  public static final int material_label = 0x7f080262;

  public static final int material_minute_text_input = 0x7f080263;

  public static final int material_minute_tv = 0x7f080264;

  public static final int material_textinput_timepicker = 0x7f080265;

  public static final int material_timepicker_cancel_button = 0x7f080266;

  public static final int material_timepicker_container = 0x7f080267;

  public static final int material_timepicker_edit_text = 0x7f080268;

  public static final int material_timepicker_mode_button = 0x7f080269;

  public static final int material_timepicker_ok_button = 0x7f08026a;

  public static final int material_timepicker_view = 0x7f08026b;

  public static final int material_value_index = 0x7f08026c;

  public static final int media_actions = 0x7f08026d;

  /**
   * This is the first menu_ name, right after media_actions. The digit '2' (0x32) ranks below
   * every letter, so it precedes menu_add_wait.
   */
  public static final int menu_2s_pause = 0x7f08026e;

  public static final int menu_add_wait = 0x7f08026f;

  public static final int menu_call_with_note = 0x7f080270;

  public static final int menu_close = 0x7f080271;

  public static final int menu_list = 0x7f080272;

  public static final int message = 0x7f080273;

  public static final int message_textview = 0x7f080274;

  public static final int message_title = 0x7f080275;

  public static final int message_view_container = 0x7f080276;

  public static final int messenger_send_button = 0x7f080277;

  public static final int middle = 0x7f080278;

  public static final int mini = 0x7f080279;

  public static final int minute_lowercase_title = 0x7f08027a;

  public static final int mobile_navigation = 0x7f08027b;

  /**
   * The weekday names follow spelling order, not calendar order. Their values are fri_button
   * 0x7f080193, mon_button 0x27c, sat_button 0x323, sun_button 0x3a1, thu_button 0x3d1, tue_button
   * 0x3f2 and wed_button 0x46c. No fixed step leads from one day's value to the next.
   */
  public static final int mon_button = 0x7f08027c;

  public static final int month_grid = 0x7f08027d;

  public static final int month_navigation_bar = 0x7f08027e;

  public static final int month_navigation_fragment_toggle = 0x7f08027f;

  public static final int month_navigation_next = 0x7f080280;

  public static final int month_navigation_previous = 0x7f080281;

  public static final int month_title = 0x7f080282;

  public static final int monthly_plan_button = 0x7f080283;

  public static final int mopub_sdk_init_info = 0x7f080284;

  public static final int motion_base = 0x7f080285;

  /**
   * This is the first of twenty-three mtrl_ names, 0x7f080286 to 0x7f08029c. They follow
   * motion_base because "mt" ranks above "mo".
   */
  public static final int mtrl_anchor_parent = 0x7f080286;

  public static final int mtrl_calendar_day_selector_frame = 0x7f080287;

  public static final int mtrl_calendar_days_of_week = 0x7f080288;

  public static final int mtrl_calendar_frame = 0x7f080289;

  public static final int mtrl_calendar_main_pane = 0x7f08028a;

  public static final int mtrl_calendar_months = 0x7f08028b;

  public static final int mtrl_calendar_selection_frame = 0x7f08028c;

  public static final int mtrl_calendar_text_input_frame = 0x7f08028d;

  public static final int mtrl_calendar_year_selector_frame = 0x7f08028e;

  public static final int mtrl_card_checked_layer_id = 0x7f08028f;

  public static final int mtrl_child_content_container = 0x7f080290;

  public static final int mtrl_internal_children_alpha_tag = 0x7f080291;

  public static final int mtrl_motion_snapshot_view = 0x7f080292;

  public static final int mtrl_picker_fullscreen = 0x7f080293;

  public static final int mtrl_picker_header = 0x7f080294;

  public static final int mtrl_picker_header_selection_text = 0x7f080295;

  public static final int mtrl_picker_header_title_and_selection = 0x7f080296;

  public static final int mtrl_picker_header_toggle = 0x7f080297;

  public static final int mtrl_picker_text_input_date = 0x7f080298;

  public static final int mtrl_picker_text_input_range_end = 0x7f080299;

  public static final int mtrl_picker_text_input_range_start = 0x7f08029a;

  public static final int mtrl_picker_title_text = 0x7f08029b;

  public static final int mtrl_view_tag_bottom_padding = 0x7f08029c;

  public static final int multiply = 0x7f08029d;

  public static final int nap_btn = 0x7f08029e;

  public static final int nav_controller_view_tag = 0x7f08029f;

  public static final int nav_host_fragment_activity_main = 0x7f0802a0;

  public static final int nav_host_fragment_container = 0x7f0802a1;

  /**
   * nav_view at 0x7f0802a2 is directly followed by navigation_bar_item_icon_view at 0x7f0802a3.
   * After "nav", '_' ranks below 'i', so all nav_ names sort before all navigation_ names.
   */
  public static final int nav_view = 0x7f0802a2;

  public static final int navigation_bar_item_icon_view = 0x7f0802a3;

  public static final int navigation_bar_item_labels_group = 0x7f0802a4;

  public static final int navigation_bar_item_large_label_view = 0x7f0802a5;

  public static final int navigation_bar_item_small_label_view = 0x7f0802a6;

  public static final int navigation_dashboard = 0x7f0802a7;

  public static final int navigation_header_container = 0x7f0802a8;

  public static final int navigation_info_center = 0x7f0802a9;

  public static final int navigation_record = 0x7f0802aa;

  public static final int navigation_search = 0x7f0802ab;

  public static final int navigation_setting = 0x7f0802ac;

  public static final int negative_button = 0x7f0802ad;

  public static final int never = 0x7f0802ae;

  public static final int never_display = 0x7f0802af;

  public static final int nine = 0x7f0802b0;

  public static final int noScroll = 0x7f0802b1;

  public static final int noState = 0x7f0802b2;

  public static final int no_display_checkbox = 0x7f0802b3;

  public static final int none = 0x7f0802b4;

  public static final int normal = 0x7f0802b5;

  /**
   * The compass names are likewise scattered by spelling: east 0x7f08015e, north 0x2b6, south
   * 0x36e and west 0x46e.
   */
  public static final int north = 0x7f0802b6;

  public static final int noti_btn = 0x7f0802b7;

  public static final int notice_textview = 0x7f0802b8;

  public static final int notification_background = 0x7f0802b9;

  public static final int notification_main_column = 0x7f0802ba;

  public static final int notification_main_column_container = 0x7f0802bb;

  public static final int nowrap = 0x7f0802bc;

  public static final int off = 0x7f0802bd;

  public static final int offerwall_intro_message = 0x7f0802be;

  public static final int offerwall_intro_remove_button = 0x7f0802bf;

  public static final int offerwall_intro_title = 0x7f0802c0;

  public static final int offline_db_circular_progress = 0x7f0802c1;

  public static final int offline_db_count = 0x7f0802c2;

  public static final int offline_db_subtitle = 0x7f0802c3;

  public static final int offline_dynamic_message = 0x7f0802c4;

  public static final int offline_visual_db = 0x7f0802c5;

  public static final int ok_button = 0x7f0802c6;

  /**
   * off at 0x7f0802bd precedes on at 0x7f0802c7 because "of" ranks below "on". Nine fields sit
   * between them, all starting "of" or "ok".
   */
  public static final int on = 0x7f0802c7;

  public static final int onAttachStateChangeListener = 0x7f0802c8;

  public static final int onDateChanged = 0x7f0802c9;

  public static final int one = 0x7f0802ca;

  public static final int online_db_circular_progress = 0x7f0802cb;

  public static final int online_db_count = 0x7f0802cc;

  public static final int online_db_subtitle = 0x7f0802cd;

  public static final int online_dynamic_message = 0x7f0802ce;

  public static final int online_visual_db = 0x7f0802cf;

  public static final int open_graph = 0x7f0802d0;

  public static final int outline = 0x7f0802d1;

  public static final int outward = 0x7f0802d2;

  public static final int overlay = 0x7f0802d3;

  public static final int overshoot = 0x7f0802d4;

  public static final int packed = 0x7f0802d5;

  public static final int page = 0x7f0802d6;

  public static final int parallax = 0x7f0802d7;

  public static final int parent = 0x7f0802d8;

  public static final int parentPanel = 0x7f0802d9;

  public static final int parentRelative = 0x7f0802da;

  public static final int parent_matrix = 0x7f0802db;

  public static final int password_toggle = 0x7f0802dc;

  public static final int path = 0x7f0802dd;

  public static final int pathRelative = 0x7f0802de;

  public static final int peekHeight = 0x7f0802df;

  public static final int percent = 0x7f0802e0;

  public static final int pin = 0x7f0802e1;

  /**
   * plus_10min_btn, plus_1hour_btn and plus_30min_btn take 0x7f0802e2 to 0x7f0802e4 by text order.
   * '0' ranks below 'h' at the seventh character, which puts 10min before 1hour. plus_button_group
   * follows because digits rank below 'b'.
   */
  public static final int plus_10min_btn = 0x7f0802e2;

  public static final int plus_1hour_btn = 0x7f0802e3;

  public static final int plus_30min_btn = 0x7f0802e4;

  public static final int plus_button_group = 0x7f0802e5;

  public static final int position = 0x7f0802e6;

  public static final int positive_button = 0x7f0802e7;

  public static final int postLayout = 0x7f0802e8;

  public static final int pound = 0x7f0802e9;

  public static final int prefCheckBox = 0x7f0802ea;

  public static final int primary_title = 0x7f0802eb;

  public static final int progressBar3 = 0x7f0802ec;

  public static final int progress_bar = 0x7f0802ed;

  public static final int progress_circular = 0x7f0802ee;

  public static final int progress_horizontal = 0x7f0802ef;

  public static final int progress_message = 0x7f0802f0;

  public static final int progress_text = 0x7f0802f1;

  public static final int progressbar_loading = 0x7f0802f2;

  public static final int quietmode_small_view_title = 0x7f0802f3;

  public static final int quietmode_title = 0x7f0802f4;

  public static final int radio = 0x7f0802f5;

  public static final int raoming_bnt = 0x7f0802f6;

  public static final int rate_container = 0x7f0802f7;

  public static final int rating_contactus_button = 0x7f0802f8;

  public static final int rating_gp_button = 0x7f0802f9;

  public static final int ratio = 0x7f0802fa;

  public static final int real_time_protection_tv = 0x7f0802fb;

  public static final int rectangles = 0x7f0802fc;

  public static final int recycker_view_container = 0x7f0802fd;

  public static final int refresh_button = 0x7f0802fe;

  public static final int region_setting_btn = 0x7f0802ff;

  public static final int remove_button = 0x7f080300;

  public static final int report_button_field = 0x7f080301;

  public static final int report_button_frame = 0x7f080302;

  public static final int report_spam_number_frame = 0x7f080303;

  public static final int reverseSawtooth = 0x7f080304;

  public static final int right = 0x7f080305;

  public static final int rightToLeft = 0x7f080306;

  public static final int right_arrow_1 = 0x7f080307;

  public static final int right_arrow_2 = 0x7f080308;

  public static final int right_arrow_3 = 0x7f080309;

  public static final int right_box = 0x7f08030a;

  public static final int right_button = 0x7f08030b;

  public static final int right_button_img = 0x7f08030c;

  public static final int right_button_text = 0x7f08030d;

  public static final int right_container = 0x7f08030e;

  public static final int right_group = 0x7f08030f;

  public static final int right_icon = 0x7f080310;

  public static final int right_image = 0x7f080311;

  public static final int right_image_button = 0x7f080312;

  public static final int right_side = 0x7f080313;

  public static final int right_subtitle = 0x7f080314;

  public static final int right_switch_button = 0x7f080315;

  public static final int right_text = 0x7f080316;

  public static final int right_title = 0x7f080317;

  /**
   * These are six rl_ names, 0x7f080318 to 0x7f08031d. They sort after the right names because
   * "rl" ranks above "ri".
   */
  public static final int rl_actionbar_left_menu = 0x7f080318;

  public static final int rl_ad_container = 0x7f080319;

  public static final int rl_call_log = 0x7f08031a;

  public static final int rl_calldialog = 0x7f08031b;

  public static final int rl_three_rows_layout = 0x7f08031c;

  public static final int rl_two_rows_layout = 0x7f08031d;

  public static final int root_view = 0x7f08031e;

  public static final int rounded = 0x7f08031f;

  public static final int row = 0x7f080320;

  public static final int row_index_key = 0x7f080321;

  public static final int row_reverse = 0x7f080322;

  public static final int sat_button = 0x7f080323;

  public static final int save_non_transition_alpha = 0x7f080324;

  public static final int save_overlay_view = 0x7f080325;

  public static final int sawtooth = 0x7f080326;

  /**
   * The sc_ names share suffixes with ll_ and tv_ names but not values. sc_block_fail_settings is
   * 0x7f080327, ll_block_fail_settings 0x7f080230 and tv_block_fail_settings 0x7f0803f5. Each
   * prefix group sorts on its own, so no offset links a suffix across groups.
   */
  public static final int sc_block_fail_settings = 0x7f080327;

  public static final int sc_change_ad_server = 0x7f080328;

  public static final int sc_change_server = 0x7f080329;

  public static final int sc_change_update_config = 0x7f08032a;

  public static final int sc_enable_intro_with_auth_setting = 0x7f08032b;

  public static final int sc_fb_config_settings = 0x7f08032c;

  public static final int sc_multiple_foreground_services_setting = 0x7f08032d;

  public static final int sc_realm_db_fail_settings = 0x7f08032e;

  public static final int scale = 0x7f08032f;

  public static final int schedule_content = 0x7f080330;

  public static final int schedule_set_button = 0x7f080331;

  public static final int schedule_time_content = 0x7f080332;

  public static final int schedule_time_title = 0x7f080333;

  public static final int screen = 0x7f080334;

  public static final int scroll = 0x7f080335;

  public static final int scrollIndicatorDown = 0x7f080336;

  public static final int scrollIndicatorUp = 0x7f080337;

  public static final int scrollView = 0x7f080338;

  public static final int scrollable = 0x7f080339;

  public static final int search_badge = 0x7f08033a;

  public static final int search_bar = 0x7f08033b;

  public static final int search_button = 0x7f08033c;

  public static final int search_close_btn = 0x7f08033d;

  public static final int search_edit_frame = 0x7f08033e;

  public static final int search_field = 0x7f08033f;

  public static final int search_go_btn = 0x7f080340;

  public static final int search_mag_icon = 0x7f080341;

  public static final int search_plate = 0x7f080342;

  public static final int search_src_text = 0x7f080343;

  public static final int search_voice_btn = 0x7f080344;

  public static final int second_btn_tv = 0x7f080345;

  public static final int second_button = 0x7f080346;

  public static final int second_line_msg = 0x7f080347;

  public static final int second_line_text = 0x7f080348;

  public static final int second_phone_frame = 0x7f080349;

  public static final int secondary_tite = 0x7f08034a;

  public static final int secondline_layout = 0x7f08034b;

  public static final int secondline_text = 0x7f08034c;

  public static final int select_dialog_listview = 0x7f08034d;

  public static final int selected = 0x7f08034e;

  public static final int selection_type = 0x7f08034f;

  public static final int setup_private_schedule_group = 0x7f080350;

  public static final int seven = 0x7f080351;

  public static final int sharedValueSet = 0x7f080352;

  public static final int sharedValueUnset = 0x7f080353;

  public static final int shortcut = 0x7f080354;

  public static final int showCustom = 0x7f080355;

  public static final int showHome = 0x7f080356;

  public static final int showTitle = 0x7f080357;

  public static final int show_event_btn = 0x7f080358;

  public static final int show_rating_dialog_btn = 0x7f080359;

  public static final int simple_view = 0x7f08035a;

  public static final int sin = 0x7f08035b;

  public static final int six = 0x7f08035c;

  public static final int skipCollapsed = 0x7f08035d;

  public static final int skipped = 0x7f08035e;

  public static final int slide = 0x7f08035f;

  public static final int sliding_tabs = 0x7f080360;

  public static final int small = 0x7f080361;

  /**
   * sms_cnt_plus_ten precedes sms_count_reset because "cn" ranks below "co". The smscnt_ names
   * come only after all the sms_ ones, since after "sms" the '_' (0x5f) ranks below 'c' (0x63). So
   * sms_sent_count_title at 0x7f080366 is followed by smscnt_minus_one at 0x7f080367.
   */
  public static final int sms_cnt_plus_ten = 0x7f080362;

  public static final int sms_count_reset = 0x7f080363;

  public static final int sms_sent_count = 0x7f080364;

  public static final int sms_sent_count_reset_day = 0x7f080365;

  public static final int sms_sent_count_title = 0x7f080366;

  public static final int smscnt_minus_one = 0x7f080367;

  public static final int smscnt_minus_ten = 0x7f080368;

  public static final int smscnt_plus_one = 0x7f080369;

  public static final int snackbar_action = 0x7f08036a;

  public static final int snackbar_text = 0x7f08036b;

  public static final int snap = 0x7f08036c;

  public static final int snapMargins = 0x7f08036d;

  public static final int south = 0x7f08036e;

  /**
   * space_around, space_between and space_evenly precede spacer at 0x7f080372, because after
   * "space" the '_' ranks below 'r'.
   */
  public static final int space_around = 0x7f08036f;

  public static final int space_between = 0x7f080370;

  public static final int space_evenly = 0x7f080371;

  public static final int spacer = 0x7f080372;

  public static final int spam_call_end = 0x7f080373;

  public static final int spam_db_circular = 0x7f080374;

  public static final int spam_db_container = 0x7f080375;

  public static final int spam_db_detail = 0x7f080376;

  public static final int spam_db_switch = 0x7f080377;

  public static final int spam_db_title = 0x7f080378;

  public static final int special_effects_controller_view_tag = 0x7f080379;

  public static final int spline = 0x7f08037a;

  public static final int split_action_bar = 0x7f08037b;

  public static final int spread = 0x7f08037c;

  public static final int spread_inside = 0x7f08037d;

  public static final int square = 0x7f08037e;

  public static final int src_atop = 0x7f08037f;

  public static final int src_in = 0x7f080380;

  public static final int src_over = 0x7f080381;

  public static final int staggered_grid = 0x7f080382;

  public static final int standard = 0x7f080383;

  public static final int star = 0x7f080384;

  /**
   * star at 0x7f080384 precedes start because it is a prefix of it. start then leads
   * startHorizontal, startToEnd, startVertical and the start_ names, since 'H' < 'T' < 'V' < '_'.
   * end and endToStart are adjacent at 0x7f08016b and 0x7f08016c. start and startToEnd are two
   * apart because startHorizontal sits between them.
   */
  public static final int start = 0x7f080385;

  public static final int startHorizontal = 0x7f080386;

  public static final int startToEnd = 0x7f080387;

  public static final int startVertical = 0x7f080388;

  public static final int start_button = 0x7f080389;

  public static final int start_muted_checkbox = 0x7f08038a;

  public static final int start_time_group = 0x7f08038b;

  public static final int staticLayout = 0x7f08038c;

  public static final int staticPostLayout = 0x7f08038d;

  public static final int status_bar_latest_event_content = 0x7f08038e;

  public static final int status_info = 0x7f08038f;

  public static final int status_text = 0x7f080390;

  public static final int sticky = 0x7f080391;

  public static final int stop = 0x7f080392;

  public static final int stretch = 0x7f080393;

  public static final int sub_function_container = 0x7f080394;

  public static final int sub_function_detail = 0x7f080395;

  public static final int sub_function_right_switch_button = 0x7f080396;

  public static final int sub_function_right_view = 0x7f080397;

  public static final int sub_function_title = 0x7f080398;

  public static final int sub_function_title_container = 0x7f080399;

  public static final int sub_text = 0x7f08039a;

  public static final int submenuarrow = 0x7f08039b;

  public static final int submit_area = 0x7f08039c;

  public static final int subscribe_banner_title = 0x7f08039d;

  public static final int subscribe_button_frame = 0x7f08039e;

  public static final int subscribe_page_banner_container = 0x7f08039f;

  public static final int subtitle = 0x7f0803a0;

  public static final int sun_button = 0x7f0803a1;

  public static final int swipe_container = 0x7f0803a2;

  public static final int switch_add_automatic_rule = 0x7f0803a3;

  public static final int tabMode = 0x7f0803a4;

  public static final int tabs = 0x7f0803a5;

  public static final int tabview_title = 0x7f0803a6;

  /**
   * This is the first of thirteen consecutive tag_ names, 0x7f0803a7 to 0x7f0803b3. tag_ follows
   * tabview_title since 'g' ranks above 'b'.
   */
  public static final int tag_accessibility_actions = 0x7f0803a7;

  public static final int tag_accessibility_clickable_spans = 0x7f0803a8;

  public static final int tag_accessibility_heading = 0x7f0803a9;

  public static final int tag_accessibility_pane_title = 0x7f0803aa;

  public static final int tag_on_apply_window_listener = 0x7f0803ab;

  public static final int tag_on_receive_content_listener = 0x7f0803ac;

  public static final int tag_on_receive_content_mime_types = 0x7f0803ad;

  public static final int tag_screen_reader_focusable = 0x7f0803ae;

  public static final int tag_state_description = 0x7f0803af;

  public static final int tag_transition_group = 0x7f0803b0;

  public static final int tag_unhandled_key_event_manager = 0x7f0803b1;

  public static final int tag_unhandled_key_listeners = 0x7f0803b2;

  public static final int tag_window_insets_animation_callback = 0x7f0803b3;

  public static final int tapjoy_user_account = 0x7f0803b4;

  public static final int test_checkbox_android_button_tint = 0x7f0803b5;

  public static final int test_checkbox_app_button_tint = 0x7f0803b6;

  public static final int test_fb_performance_btn = 0x7f0803b7;

  public static final int test_radiobutton_android_button_tint = 0x7f0803b8;

  public static final int test_radiobutton_app_button_tint = 0x7f0803b9;

  /**
   * After "text", digits rank below capitals, capitals below '_', and '_' below lowercase. So the
   * order is text, text1 to text3, the camel-case names from textEnd to textWatcher, the
   * text_input_ names, then the textinput_ names. text is 0x7f0803ba, textEnd 0x7f0803be,
   * text_input_end_icon 0x7f0803c5 and textinput_counter 0x7f0803c8.
   */
  public static final int text = 0x7f0803ba;

  public static final int text1 = 0x7f0803bb;

  public static final int text2 = 0x7f0803bc;

  public static final int text3 = 0x7f0803bd;

  public static final int textEnd = 0x7f0803be;

  public static final int textSpacerNoButtons = 0x7f0803bf;

  public static final int textSpacerNoTitle = 0x7f0803c0;

  public static final int textStart = 0x7f0803c1;

  public static final int textTop = 0x7f0803c2;

  public static final int textView = 0x7f0803c3;

  public static final int textWatcher = 0x7f0803c4;

  public static final int text_input_end_icon = 0x7f0803c5;

  public static final int text_input_error_icon = 0x7f0803c6;

  public static final int text_input_start_icon = 0x7f0803c7;

  public static final int textinput_counter = 0x7f0803c8;

  public static final int textinput_error = 0x7f0803c9;

  public static final int textinput_helper_text = 0x7f0803ca;

  public static final int textinput_placeholder = 0x7f0803cb;

  public static final int textinput_prefix_text = 0x7f0803cc;

  public static final int textinput_suffix_text = 0x7f0803cd;

  public static final int third_line_text = 0x7f0803ce;

  public static final int thirdline_text = 0x7f0803cf;

  public static final int three = 0x7f0803d0;

  public static final int thu_button = 0x7f0803d1;

  public static final int time = 0x7f0803d2;

  public static final int time_group = 0x7f0803d3;

  public static final int timelog_title = 0x7f0803d4;

  public static final int timer_content = 0x7f0803d5;

  public static final int timer_set_button = 0x7f0803d6;

  public static final int tip_arrow = 0x7f0803d7;

  public static final int tip_frame = 0x7f0803d8;

  public static final int tip_msg = 0x7f0803d9;

  public static final int tip_tv_frame = 0x7f0803da;

  public static final int tip_tv_message = 0x7f0803db;

  public static final int tip_tv_title = 0x7f0803dc;

  public static final int tip_view = 0x7f0803dd;

  /**
   * title holds 0x7f0803de. Masking with 0xffff recovers the position, 0x3de or 990, and shifting
   * right by 16 gives 0x7f08, the same for every field. Adding 990 to 2131230720 gives the decimal
   * value 2131231710.
   */
  public static final int title = 0x7f0803de;

  public static final int titleDividerNoCustom = 0x7f0803df;

  public static final int title_group = 0x7f0803e0;

  public static final int title_icon = 0x7f0803e1;

  public static final int title_template = 0x7f0803e2;

  public static final int to_time_group = 0x7f0803e3;

  public static final int toggle = 0x7f0803e4;

  public static final int top = 0x7f0803e5;

  public static final int topPanel = 0x7f0803e6;

  public static final int tos_info = 0x7f0803e7;

  public static final int tos_link = 0x7f0803e8;

  public static final int touch_outside = 0x7f0803e9;

  public static final int transitionToEnd = 0x7f0803ea;

  public static final int transitionToStart = 0x7f0803eb;

  public static final int transition_current_scene = 0x7f0803ec;

  public static final int transition_layout_save = 0x7f0803ed;

  public static final int transition_position = 0x7f0803ee;

  public static final int transition_scene_layoutid_cache = 0x7f0803ef;

  public static final int transition_transform = 0x7f0803f0;

  public static final int triangle = 0x7f0803f1;

  public static final int tue_button = 0x7f0803f2;

  public static final int tutorial_arrow = 0x7f0803f3;

  /**
   * This opens the eighty-nine tv_ names, 0x7f0803f4 to 0x7f08044c, the largest run sharing one
   * prefix in this class. tv_ab_test_group_detail is at position 1012.
   */
  public static final int tv_ab_test_group_detail = 0x7f0803f4;

  public static final int tv_block_fail_settings = 0x7f0803f5;

  public static final int tv_block_reason = 0x7f0803f6;

  public static final int tv_call_log = 0x7f0803f7;

  public static final int tv_change_ad_server = 0x7f0803f8;

  public static final int tv_change_gga_server = 0x7f0803f9;

  public static final int tv_change_promo_code = 0x7f0803fa;

  public static final int tv_change_update_config = 0x7f0803fb;

  public static final int tv_code = 0x7f0803fc;

  public static final int tv_code_error = 0x7f0803fd;

  public static final int tv_community_tag = 0x7f0803fe;

  public static final int tv_confirm_btn = 0x7f0803ff;

  public static final int tv_confirm_desc = 0x7f080400;

  public static final int tv_contact = 0x7f080401;

  public static final int tv_contact_cs = 0x7f080402;

  public static final int tv_content_did = 0x7f080403;

  public static final int tv_content_token = 0x7f080404;

  public static final int tv_content_uid = 0x7f080405;

  public static final int tv_copy = 0x7f080406;

  public static final int tv_country_code = 0x7f080407;

  public static final int tv_current_interruption_filter = 0x7f080408;

  public static final int tv_daily_sync_job_delay = 0x7f080409;

  public static final int tv_database_expire = 0x7f08040a;

  public static final int tv_default_app_desc = 0x7f08040b;

  public static final int tv_detail = 0x7f08040c;

  public static final int tv_enable_intro_with_auth_setting = 0x7f08040d;

  public static final int tv_fb_config_settings = 0x7f08040e;

  public static final int tv_fb_link = 0x7f08040f;

  /**
   * tv_first_line precedes tv_firstline because after "tv_first" the '_' ranks below 'l'. The same
   * holds for the tv_second and tv_third pairs. In each of the three pairs the joined form is
   * exactly one above the underscore form.
   */
  public static final int tv_first_line = 0x7f080410;

  public static final int tv_firstline = 0x7f080411;

  public static final int tv_head = 0x7f080412;

  public static final int tv_hint = 0x7f080413;

  public static final int tv_incoming_count = 0x7f080414;

  public static final int tv_incoming_count_desc = 0x7f080415;

  public static final int tv_intercept_count = 0x7f080416;

  public static final int tv_intercept_count_desc = 0x7f080417;

  public static final int tv_item_title = 0x7f080418;

  public static final int tv_last_update_time = 0x7f080419;

  public static final int tv_last_update_time_title = 0x7f08041a;

  public static final int tv_login_with = 0x7f08041b;

  public static final int tv_message = 0x7f08041c;

  public static final int tv_multiple_foreground_services_setting = 0x7f08041d;

  public static final int tv_name = 0x7f08041e;

  public static final int tv_negative_btn = 0x7f08041f;

  public static final int tv_number = 0x7f080420;

  public static final int tv_offerwall_big_primary_title = 0x7f080421;

  public static final int tv_offerwall_big_secondary_title = 0x7f080422;

  public static final int tv_partnername = 0x7f080423;

  public static final int tv_permission_desc = 0x7f080424;

  public static final int tv_phone = 0x7f080425;

  public static final int tv_price_month_plan = 0x7f080426;

  public static final int tv_price_year_plan_per_month = 0x7f080427;

  public static final int tv_promo_bar = 0x7f080428;

  public static final int tv_promo_hint_title = 0x7f080429;

  public static final int tv_promo_message = 0x7f08042a;

  public static final int tv_promo_title = 0x7f08042b;

  public static final int tv_quiet_mode = 0x7f08042c;

  public static final int tv_realm_db_fail_settings = 0x7f08042d;

  public static final int tv_recent_days = 0x7f08042e;

  public static final int tv_report_and_skip = 0x7f08042f;

  public static final int tv_report_as_spam = 0x7f080430;

  public static final int tv_second_line = 0x7f080431;

  public static final int tv_secondline = 0x7f080432;

  public static final int tv_skip = 0x7f080433;

  public static final int tv_sp_divider = 0x7f080434;

  public static final int tv_spam_db_count_desc = 0x7f080435;

  public static final int tv_spam_db_realtime_desc = 0x7f080436;

  public static final int tv_storage = 0x7f080437;

  public static final int tv_sub_one_month = 0x7f080438;

  public static final int tv_sub_one_year = 0x7f080439;

  public static final int tv_sub_status = 0x7f08043a;

  public static final int tv_third_line = 0x7f08043b;

  public static final int tv_thirdline = 0x7f08043c;

  public static final int tv_three_rows_firstline = 0x7f08043d;

  public static final int tv_three_rows_secondline = 0x7f08043e;

  public static final int tv_three_rows_thirdline = 0x7f08043f;

  public static final int tv_title = 0x7f080440;

  public static final int tv_title_big = 0x7f080441;

  public static final int tv_title_did = 0x7f080442;

  public static final int tv_title_small = 0x7f080443;

  public static final int tv_title_token = 0x7f080444;

  public static final int tv_title_uid = 0x7f080445;

  public static final int tv_toast_msg = 0x7f080446;

  public static final int tv_tos_pp = 0x7f080447;

  public static final int tv_two_rows_firstline = 0x7f080448;

  public static final int tv_two_rows_secondline = 0x7f080449;

  public static final int tv_update_time_semicolon = 0x7f08044a;

  public static final int tv_version = 0x7f08044b;

  public static final int tv_version_semicolon = 0x7f08044c;

  public static final int two = 0x7f08044d;

  public static final int unchecked = 0x7f08044e;

  public static final int uniform = 0x7f08044f;

  public static final int unknown = 0x7f080450;

  public static final int unlabeled = 0x7f080451;

  public static final int up = 0x7f080452;

  public static final int update_banner = 0x7f080453;

  public static final int update_btn = 0x7f080454;

  public static final int update_instruction_message = 0x7f080455;

  public static final int update_instruction_title = 0x7f080456;

  public static final int useLogo = 0x7f080457;

  public static final int use_staging_api_gateway_btn = 0x7f080458;

  public static final int vas_vast_adchoices_button = 0x7f080459;

  public static final int vas_vast_video_control_buttons = 0x7f08045a;

  public static final int vas_vast_video_view = 0x7f08045b;

  /**
   * verifyPromoDescFragment and verifyPromoFragment sort by their full spelling like every other
   * name, with 'D' ranking below 'F'. Their values, 0x7f08045c and 0x7f08045d, bear no relation to
   * action_verifyPromoDescFragment_to_verifyPromoFragment at 0x7f08004a.
   */
  public static final int verifyPromoDescFragment = 0x7f08045c;

  public static final int verifyPromoFragment = 0x7f08045d;

  public static final int vertical_only = 0x7f08045e;

  public static final int videostatus_text = 0x7f08045f;

  public static final int view_offset_helper = 0x7f080460;

  public static final int view_pager = 0x7f080461;

  public static final int view_transition = 0x7f080462;

  public static final int view_tree_lifecycle_owner = 0x7f080463;

  public static final int view_tree_saved_state_registry_owner = 0x7f080464;

  public static final int view_tree_view_model_store_owner = 0x7f080465;

  public static final int viewpager = 0x7f080466;

  public static final int visible = 0x7f080467;

  public static final int visible_removing_fragment_view_tag = 0x7f080468;

  public static final int web_info_containter = 0x7f080469;

  public static final int web_load_progress = 0x7f08046a;

  public static final int web_view_container = 0x7f08046b;

  public static final int wed_button = 0x7f08046c;

  public static final int week_day_group = 0x7f08046d;

  public static final int west = 0x7f08046e;

  public static final int wide = 0x7f08046f;

  public static final int withText = 0x7f080470;

  public static final int withinBounds = 0x7f080471;

  /**
   * The order is wrap, wrap_content, wrap_content_constrained, then wrap_reverse. wrap_content
   * comes before its longer form as a prefix, and 'c' ranks below 'r'.
   */
  public static final int wrap = 0x7f080472;

  public static final int wrap_content = 0x7f080473;

  public static final int wrap_content_constrained = 0x7f080474;

  public static final int wrap_reverse = 0x7f080475;

  public static final int yearly_plan_button = 0x7f080476;

  /**
   * Inserting any new name in sorted order shifts the value of every field after it by one. For
   * example, a name placed between zero and zero_corner_chip would take 0x7f080478 and push
   * zero_corner_chip to 0x7f080479. Because these values are inlined at compile time, classes
   * built against the old numbers keep them until they are rebuilt.
   */
  public static final int zero = 0x7f080477;

  /**
   * This is the last field, at position 1144, so the class holds 1145 constants and its largest
   * value is 0x7f080478. The low 16 bits can count up to 0xffff before carrying into the 0x08
   * byte. That leaves room for 64391 more positions.
   */
  public static final int zero_corner_chip = 0x7f080478;
}
