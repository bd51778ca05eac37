/*
 * Sets up the shared custom-list page for the exception list by supplying its title, empty and
 * intro messages, add and delete dialog labels and icons, and category -2. The intro banner shows
 * while the store's "showWhiteListIntroBanner" flag is true, and dismissing it clears that flag,
 * so the banner does not come back.
 */
package com.pelmetro.callfilter.fragment;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.fragment.base.CustomListPageBaseFragment;
import com.pelmetro.callfilter.widget.AboutItems;

/**
 * 사용자 정의 예외 리스트 페이지.
 */
public class CustomWhiteListPageFragment extends CustomListPageBaseFragment {
	public CustomWhiteListPageFragment() {}
	
	@Override
	public int getTitleResId() {
		return R.string.bl_settings_white_list;
	}
	
	@Override
	public boolean isActionBarEnabled() {
		return true;
	}
	
	@Override
	public int getMainCategory() {
		return -2;
	}
	
	@Override
	public int getEmptyMessageRes() {
		return R.string.empty_white_list;
	}
	
	@Override
	public int getIntroMessageRes() {
		return R.string.white_list_intro_banner_msg;
	}
	
	@Override
	public boolean hasIntroView() {
		return AboutItems.SettingsStore.getInstance().getBoolean( "showWhiteListIntroBanner" );
	}
	
	@Override
	public void onIntroDismissed() {
		AboutItems.SettingsStore.getInstance().putBoolean( "showWhiteListIntroBanner", false );
	}

	@Override
	public int[] getAddOptionLabels() {
		// Manual entry comes first and the call-log pick second, the same order as the icons in
		// getAddOptionIcons.
		return new int[] {R.string.add_custom_info_manual, R.string.add_custom_info_from_calllog};
	}
	
	@Override
	public int[] getAddOptionIcons() {
		return new int[] {R.drawable.addexception_number_icon, R.drawable.addexception_callhistory_icon};
	}

	@Override
	public int getAddOptionDefault() {
		return R.string.dialog_title_add_to_white_list;
	}
	
	@Override
	public int getEditOptionLabel() {
		return R.string.dialog_custom_item_delete_option_in_white;
	}
	
	@Override
	public int getPositiveLabel() {
		return R.string.ok;
	}
	
	@Override
	public int getAddButtonLabel() {
		return R.string.ok;
	}

	@Override
	public int getDeleteMessageRes() {
		return R.string.dialog_msg_remove_from_whitelist_warning;
	}
}
