/*
 * Sets up the shared custom-list page for the blacklist by supplying its title, empty and intro
 * messages, add and delete dialog labels and icons, and category -1. The intro banner shows while
 * the store's "showBlackListIntroBanner" flag is true, and dismissing it clears that flag, so the
 * banner stays hidden from then on.
 */
package com.pelmetro.callfilter.fragment;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.fragment.base.CustomListPageBaseFragment;
import com.pelmetro.callfilter.widget.AboutItems;

/**
 * 사용자 정의 블랙 리스트 페이지.
 */
public class CustomBlackListPageFragment extends CustomListPageBaseFragment {
	public CustomBlackListPageFragment() {}

	@Override
	public int getTitleResId() {
		return R.string.bl_settings_blacklist;
	}

	@Override
	public boolean isActionBarEnabled() {
		return true;
	}

	@Override
	public int getMainCategory() {
		return -1;
	}

	@Override
	public int getEmptyMessageRes() {
		return R.string.empty_block_list;
	}
	
	@Override
	public int getIntroMessageRes() {
		return R.string.black_list_intro_banner_msg;
	}
	
	@Override
	public boolean hasIntroView() {
		return AboutItems.SettingsStore.getInstance().getBoolean( "showBlackListIntroBanner" );
	}
	
	@Override
	public void onIntroDismissed() {
		AboutItems.SettingsStore.getInstance().putBoolean( "showBlackListIntroBanner", false );
	}

	@Override
	public int[] getAddOptionLabels() {
		// Manual entry comes first and the call-log pick second, the same order as the icons in
		// getAddOptionIcons.
		return new int[] {R.string.add_custom_info_manual, R.string.add_custom_info_from_calllog};
	}
	
	@Override
	public int[] getAddOptionIcons() {
		return new int[] {R.drawable.addblock_number_icon, R.drawable.addblock_callhistory_icon};
	}

	@Override
	public int getAddOptionDefault() {
		return R.string.dialog_title_add_to_black_list;
	}
	
	@Override
	public int getEditOptionLabel() {
		return R.string.dialog_custom_item_delete_option_in_black;
	}
	
	/**
	 * The OK string serves as both the dialog's positive label and the add button label.
	 */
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
		return R.string.dialog_msg_unlock_form_blocklist_warning;
	}
}
