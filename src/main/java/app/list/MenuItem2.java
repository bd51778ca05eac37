/*
 * Defines a fixed set of list rows as enum constants. Each constant carries three values: a string
 * resource id for its title, a layout resource id for the row view, and an enabled flag. Java
 * builds each constant once, in declaration order, when the enum class is first used. Constants
 * given only a title and a layout go through the two-argument constructor and start enabled.
 * Constants given a third argument take their flag from it. Callers read the values through the
 * getters or the public fields, which are never copied per use.
 */
package app.list;

import com.pelmetro.callfilter.R;

/**
 * Declaration order below is the order values() returns. Each constant is a single shared
 * instance, so its fields belong to the whole process rather than to one list or screen.
 */
public enum MenuItem2 {
	/**
	 * Every constant whose layout is R.layout.listitem_title passes false as the third argument.
	 * So heading rows report isEnabled() as false, while the two-argument rows around them report
	 * true.
	 */
	GLOBAL_SPAM_CALL_BLOCK_TITLE(R.string.main_callfilter_global_subtitle,
				R.layout.listitem_title,
				false),
	/**
	 * Shares its layout with GLOBAL_CALL_IDENTIFICATION. Both rows inflate the same view
	 * structure, so only the title id and the constant itself distinguish them.
	 */
	GLOBAL_SPAM_CALL_BLOCK(R.string.main_callfilter_global_spam_call_active, R.layout.listitem_icon_twolinetext_switch),
	GLOBAL_SPAM_DB_COUNT(R.string.main_callfilter_global_spam_db_cnt, R.layout.listitem_specific_global_db_update),
	GLOBAL_CALL_IDENTIFICATION_TITLE(R.string.main_callfilter_global_call_id_subtitle,
			R.layout.listitem_title,
			false),
	GLOBAL_CALL_IDENTIFICATION(R.string.main_callfilter_global_call_id_active, R.layout.listitem_icon_twolinetext_switch),

	/**
	 * A titleRes of 0 means the row has no title string, because 0 is not a valid Android resource
	 * id. Resolving it through Resources.getString would throw Resources.NotFoundException rather
	 * than return text. REPORT_SPAM_NUMBER, QUIETMODE_SCHEDULE_OPTION, QUIETMODE_TIMER_OPTION,
	 * DEBUG_OPTION and SEPARATOR also carry 0.
	 */
	VISUAL_DB(0, R.layout.listitem_specific_db_circular),
	SPAM_CALL_BLOCK(R.string.main_callfilter_option_spam_call, R.layout.listitem_onelinetext_swichbutton),
	REAL_TIME_PROTECT(R.string.main_callfilter_option_realtime_protection, R.layout.listitem_onelinetext_swichbutton),
	REPORT_SPAM_NUMBER(0, R.layout.listitem_specific_report_button),

	CALL_FILTER_SETTING_PAGE(R.string.main_callfilter_option_settings, R.layout.listitem_onelinetext),

	BLOCK_LIST(R.string.bl_settings_blacklist, R.layout.listitem_onelinetext_with_arrow_forward),
	EXCEPTION_LIST(R.string.bl_settings_white_list, R.layout.listitem_onelinetext_with_arrow_forward),
	ROAMING_WHITELIST(R.string.bl_settings_whitelist_in_roam, R.layout.listitem_onelinetext_with_arrow_forward),
	BACKUP_RESTORE_LIST(R.string.bl_settings_backup_restore_list, R.layout.listitem_onelinetext_with_arrow_forward),
	/**
	 * Unlike BACKUP_RESTORE_LIST above, this row and RESTORE_CUSTOM_LIST use the plain one-line
	 * layout rather than the one with a forward arrow.
	 */
	BACKUP_CUSTOM_LIST(R.string.bl_settings_backup_custom_list, R.layout.listitem_onelinetext),
	RESTORE_CUSTOM_LIST(R.string.bl_settings_restore_custom_list, R.layout.listitem_onelinetext),
	SPAM_ACTION(R.string.bl_settings_spam_action,R.layout.listitem_onelinetext_text ),
	SPAM_ACTION_IN_ROAM(R.string.bl_settings_spam_action_in_roam, R.layout.listitem_onelinetext_text),
	SPAM_FILTER_LEVEL(R.string.bl_settings_spam_filter, R.layout.listitem_onelinetext_text),
	IGNORE_CONTACT(R.string.bl_settings_ignore_contact, R.layout.listitem_onelinetext_swichbutton),
	BLOCK_PRIVATE_NUMBER(R.string.bl_settings_block_private_number,R.layout.listitem_onelinetext_text),
	ENABLE_BLOCK_PRIVATE_NUMBER(R.string.bl_settings_enable_block_private_number, R.layout.listitem_onelinetext_text),
	ALLOW_SECOND_PRIVATE_NUMBER(R.string.bl_settings_allow_second_private_number, R.layout.listitem_onelinetext_checkbox),
	AUTO_UPDATE_DB_DURATION(R.string.bl_settings_auto_db_update, R.layout.listitem_onelinetext_text),
	AUTO_UPDATE_DB(R.string.main_callfilter_option_db, R.layout.listitem_onelinetext_button),
	UPDATE_DB_ONLY_WIFI(R.string.bl_settings_update_db_via_wifi_only, R.layout.listitem_onelinetext_swichbutton),
	EMAIL_REPORT(R.string.bl_settings_daily_call_report, R.layout.listitem_onelinetext_text),

	SET_DEFAULT_PHONE_APP(R.string.default_phone_app_enable_title, R.layout.listitem_onelinetext_text),
	SET_DEFAULT_CALLER_ID_APP(R.string.default_caller_id_app_enable_title, R.layout.listitem_onelinetext_text),

	INCOMING_CD(R.string.adv_settings_imcoming_cd, R.layout.listitem_onelinetext_with_arrow_forward),
	BLOCKED_CD(R.string.adv_settings_blocked_cd, R.layout.listitem_onelinetext_swichbutton),
	UNKNOWN_CED(R.string.adv_settings_ced_for_unknown, R.layout.listitem_onelinetext_swichbutton),
	NOTIFY_IF_BLOCKED_CALL(R.string.adv_settings_notify_block_result, R.layout.listitem_onelinetext_swichbutton),
	BLOCK_CATEGORY(R.string.adv_settings_block_category, R.layout.listitem_onelinetext_with_arrow_forward),
	BLOCK_INDUSTRY(R.string.adv_settings_block_industry, R.layout.listitem_onelinetext_with_arrow_forward),
	BLOCK_ON_FLIP(R.string.adv_settings_block_on_flip, R.layout.listitem_onelinetext_with_arrow_forward),
	BLOCK_ON_FLIP_ENABLE(R.string.adv_settings_block_on_flip_enable, R.layout.listitem_onelinetext_swichbutton),
	BLOCK_ON_FLIP_ALLPY_INITIALY(R.string.adv_settings_block_on_flip_apply_flip_block, R.layout.listitem_onelinetext_checkbox),
	BLOCK_ON_FLIP_MUTE(R.string.adv_settings_block_on_flip_mute, R.layout.listitem_onelinetext_checkbox),
	BLOCK_ALL(R.string.adv_settings_blckall, R.layout.listitem_onelinetext_text),
	REMOVE_BLOCKED_CALLS(R.string.adv_settings_remove_block_calls,R.layout.listitem_onelinetext_checkbox),
	MORE_ADVANCED_OPTIONS(R.string.adv_settings_more_adv_setting, R.layout.listitem_onelinetext_with_arrow_forward),
	MORE_ADV_DELAY_DROP(R.string.more_adv_delay_call_drop, R.layout.listitem_onelinetext_checkbox),
	MORE_ADV_WAIT_PHONE_INTERFACE(R.string.more_adv_wait_for_phone_interface, R.layout.listitem_onelinetext_checkbox),
	MORE_ADV_DONOT_MUTE_BEFORE_DROP(R.string.more_adv_do_not_mute_before_block, R.layout.listitem_onelinetext_checkbox),
	LANGUAGE(R.string.adv_settings_language, R.layout.listitem_onelinetext_text),
	SUBSCRIBE(R.string.adv_settings_subscribe, R.layout.listitem_onelinetext),

	/**
	 * Another heading row on listitem_title, built disabled through the three-argument constructor
	 * like the other titles.
	 */
	MANAGE_BLOCK_LIST(R.string.bl_manage_title, R.layout.listitem_title, false),
	SPAM_BLOCK_SETTING(R.string.bl_spam_setting_title, R.layout.listitem_title, false),

	DB_OPTIONS(R.string.bl_db_option_title, R.layout.listitem_title, false),
	QUIETMODE_TIMER_TITLE(R.string.quietmode_settings_timer_tile, R.layout.listitem_title, false),
	QUIETMODE_SCHEDULE_TITLE(R.string.quietmode_settings_schedule_tile, R.layout.listitem_title, false),
	QUIETMODE_PRIVACY_OPTION_TITLE(R.string.quietmode_settings_privacy_option_tile, R.layout.listitem_title, false),
	ADVANCED_BLOCK_AND_NOTIFY_SETTING(R.string.adv_settings_title_dialogs, R.layout.listitem_title, false),
	ADVANCED_BLOCK_SETTING(R.string.adv_settings_title_advanced_block_option, R.layout.listitem_title, false),
	ADVCEND_SETTING(R.string.adv_settings_title_advanced_option, R.layout.listitem_title, false),
	ADV_REPORT_OPTTIONS(R.string.adv_settings_report_options, R.layout.listitem_onelinetext_with_arrow_forward),
	ADV_REPORT_BLOCKED_SPAM(R.string.adv_settings_report_blocked_spam, R.layout.listitem_twolinetext_checkbox),
	ADV_REPORT_SPAM_ONLY_WIFI(R.string.adv_settings_report_blocked_spam_when_updating, R.layout.listitem_onelinetext_checkbox),

	QUIETMODE_SCHEDULE_OPTION(0, R.layout.listitem_specific_date_schedule),
	QUIETMODE_TIMER_OPTION(0, R.layout.listitem_specific_timer),
	QUIETMODE_ALLOW_REPEATED_CALL(R.string.quietmode_settings_allow_repeated_calls, R.layout.listitem_onelinetext_checkbox),
	QUIETMODE_ALLOW_CALL_FROM(R.string.quietmode_settings_allow_calls_from, R.layout.listitem_onelinetext_text),
	QUIETMODE_SOUND_WHEN_ALLOWED(R.string.quietmode_settings_sound_when_allowed, R.layout.listitem_onelinetext_text),

	ABOUT_APP_VERSION(R.string.about_current_version, R.layout.listitem_onelinetext_text),
	ABOUT_TOS(R.string.terms_of_service,R.layout.listitem_onelinetext_with_arrow_forward),
	ABOUT_HELP_FAQ(R.string.about_help_haq, R.layout.listitem_onelinetext_with_arrow_forward),
	ABOUT_CONTACT_US(R.string.about_contact_us, R.layout.listitem_onelinetext_with_arrow_forward),
	ABOUT_SUBSCRIBE_PRO_VERSION(R.string.main_menu_subscribe_pro_version, R.layout.listitem_onelinetext_with_arrow_forward),
	ABOUT_VERIFY_PURCHASE(R.string.about_verify_purchase, R.layout.listitem_onelinetext_with_arrow_forward),
	ABOUT_NEW_CENTER(R.string.drawer_menu_news_center, R.layout.listitem_onelinetext_with_arrow_forward),

	MAIN_DRAWER_MENU_BANNER(R.string.app_name, R.layout.drawer_banner_title),
	MAIN_DRAWER_MENU_DB_UPDATE(R.string.drawer_menu_db_update, R.layout.drawer_listitem_twolinetext_button),
	MAIN_DRAWER_MENU_COINS(R.string.drawer_menu_coins, R.layout.drawer_listitem_twolinetext_text),
	MAIN_DRAWER_MENU_APP_UPDATE(R.string.app_update_force_title, R.layout.drawer_listitem_onelinetext_button_highlight),
	MAIN_DRAWER_MENU_IGNORE_BATTERY_OPTIMIZATION(R.string.drawer_menu_ignore_battery_optimization,
				R.layout.drawer_listitem_onelinetext_button_highlight),
	MAIN_DRAWER_MENU_GRANT_ALERT_WINDOW_PERMISSION(R.string.drawer_menu_app_update, R.layout.drawer_listitem_onelinetext_button_highlight),
	MAIN_DRAWER_MENU_GRANT_NOTIFICATION_ACCESS_PERMISSION(R.string.noti_access_allow_title, R.layout.drawer_listitem_onelinetext_button_highlight),
	MAIN_DRAWER_MENU_FREE_SUBS(R.string.drawer_menu_free_subs, R.layout.drawer_listitem_onelinetext),
	/**
	 * Uses the drawer's own heading layout and is disabled, matching the pattern of the
	 * listitem_title headings.
	 */
	MAIN_DRAWER_MENU_OTHERS_TITLE(R.string.drawer_menu_sub_menu_title, R.layout.drawer_listitem_title, false),
	/**
	 * Shares its title string with CALL_FILTER_SETTING_PAGE but uses a small drawer layout and
	 * starts disabled. titleRes alone therefore cannot tell the two rows apart; compare the
	 * constants themselves.
	 */
	MAIN_DRAWER_MENU_BLOCK_SETTING(R.string.main_callfilter_option_settings, R.layout.drawer_listitem_onelinetext_small, false),

	MAIN_DRAWER_MENU_ADVANCED_SETTING(R.string.adv_settings_page_title, R.layout.drawer_listitem_onelinetext_small, false),

	/**
	 * One of three constants using R.string.drawer_menu_news_center, with ABOUT_NEW_CENTER and
	 * DEBUG_NEWS_CENTER. Of the three, only ABOUT_NEW_CENTER is built enabled.
	 */
	MAIN_DRAWER_MENU_IN_APP_WEB_VIEWER(R.string.drawer_menu_news_center, R.layout.drawer_listitem_onelinetext_small, false),
	MAIN_DRAWER_MENU_ABOUT(R.string.main_menu_about, R.layout.drawer_listitem_onelinetext_small, false),

	OFFERWALL_USER_POINT(R.string.offerwall_page_my_point, R.layout.listitem_specific_user_point),
	OFFERWALL_EARN_POINT_TITLE(R.string.offerwall_page_earn_free_point, R.layout.listitem_title, false),
	OFFERWALL_REWARD(R.string.offerwall_page_get_reward_title, R.layout.listitem_icon_twolinetext_btn),
	OFFERWALL_WATCH_VIDEO(R.string.offerwall_page_watch_video_title, R.layout.listitem_icon_twolinetext_btn),
	OFFERWALL_DAILY_CHECKIN(R.string.offerwall_page_check_attendance_title, R.layout.listitem_icon_twolinetext_btn),

	SUBS_REGULAR_PLAN_TITLE(R.string.subscribe_page_regular_subs_title, R.layout.listitem_title, false),
	SUBS_ALREADY_PAID(R.string.subscribe_page_purchased_info, R.layout.listitem_specific_subscribed_message_view),
	SUBS_YEARLY_PLAN(R.string.subscribe_page_yearly_plan, R.layout.listitem_icon_onelinetext_btn),
	SUBS_MONTY_PLAN(R.string.subscribe_page_monthly_plan, R.layout.listitem_icon_onelinetext_btn),

	/**
	 * The three feature rows share one layout and all pass false, so they report isEnabled() as
	 * false, like the headings.
	 */
	SUBS_FREE_FEATURE_SMART_SPAM(R.string.pro_version_title_smart_spam_protect, R.layout.listitem_sub_desc, false),
	SUBS_FREE_FEATURE_NO_ADS(R.string.pro_version_title_no_ads, R.layout.listitem_sub_desc, false),
	SUBS_FREE_FEATURE_DAILY_CALL_REPORT(R.string.pro_version_title_call_report, R.layout.listitem_sub_desc, false),

	SUBS_IAP_NOTICE(R.string.iap_notice_content, R.layout.list_item_iap_notice),
	SUBS_IAP_NOTICE_TITLE(R.string.iap_notice_title, R.layout.listitem_sub_descriptiont_title),
	SUBS_IAP_NOTICE_DESCRIPTION(R.string.iap_notice_description, R.layout.listitem_sub_descriptiont_description),

	/**
	 * Has both a zero title and a false flag. Nothing in this enum supplies text for it, so any
	 * label must come from elsewhere.
	 */
	DEBUG_OPTION(0, R.layout.drawer_listitem_onelinetext, false),
	DEBUG_NEWS_CENTER(R.string.drawer_menu_news_center, R.layout.drawer_listitem_onelinetext, false),

	IDD(R.string.IDD_setting_item_title, R.layout.listitem_onelinetext_text),

	/**
	 * Two-argument constant, so despite having no title (titleRes 0) it reports isEnabled() as
	 * true.
	 */
	SEPARATOR(0, R.layout.listitem_separator),

	/**
	 * Auto SMS reply rows of AutoSmsResponseSettingFragment; added last so that the ordinals above
	 * stay as they were. The remaining-count title is a format string taking the count.
	 */
	QUIETMODE_AUTO_SMS_RESPONSE(R.string.quietmode_settings_auto_sms_response, R.layout.listitem_onelinetext_text),
	QUIETMODE_AUTO_SMS_RESPONSE_MONTHLY_LIMITE(R.string.quietmode_settings_auto_sms_monthly_limit, R.layout.listitem_onelinetext_text),
	QUIETMODE_AUTO_SMS_RESPONSE_RESET_DAY(R.string.quietmode_settings_sms_reset_day, R.layout.listitem_onelinetext_text),
	/**
	 * The semicolon closes the constant list, and the fields and constructors must follow it. This
	 * row uses a general-button layout, whereas the three rows above use the one-line text layout.
	 */
	QUIETMODE_AUTO_SMS_REMAIN_SEND_COUNT(R.string.quietmode_settings_auto_sms_remain_count, R.layout.listitem_onelinetext_general_button);



	/**
	 * Both fields are public and not final, so any code can reassign a constant's title or layout.
	 * The new value lasts for the life of the process and is seen wherever that constant is used.
	 */
	public int titleRes, layoutRes;
	/**
	 * Starts as true or as the third constructor argument. Being public and mutable, it can later
	 * be changed directly; isEnabled() reports whatever value it holds at the time of the call.
	 */
	public boolean enabled;


	/**
	 * Chosen by Java for constants declared with two arguments. For example, SPAM_CALL_BLOCK
	 * stores its string id and layout id and gets enabled set to true.
	 */
	MenuItem2 (int titleRes, int layoutRes) {
		this.titleRes = titleRes;
		this.layoutRes = layoutRes;
		enabled = true;
	}

	/**
	 * Stores the flag exactly as passed. For example, DB_OPTIONS passes false, so
	 * DB_OPTIONS.isEnabled() returns false unless enabled is later reassigned.
	 */
	MenuItem2 (int titleRes, int layoutRes, boolean enable) {
		this.titleRes = titleRes;
		this.layoutRes = layoutRes;
		enabled = enable;
	}

	/**
	 * Reads the field on each call rather than a value cached at construction, so direct writes to
	 * enabled show up here.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Returns the current layoutRes. Two constants may return the same id, as many rows here share
	 * a layout.
	 */
	public int getLayoutRes() {
		return layoutRes;
	}

	/**
	 * May return 0 for the constants built with a zero title, and may return the same id for
	 * different constants. Check for 0 before resolving it as a string.
	 */
	public int getTitleRes() {
		return titleRes;
	}
}
