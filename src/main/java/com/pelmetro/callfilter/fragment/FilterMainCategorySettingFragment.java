/*
 * Builds the checklist for main-category filtering from every MainCategory record in Realm, keyed
 * by id. Which items are checked comes from the comma-separated string stored under
 * "filtercatstring". An empty string checks every item, "*" leaves every item unchecked, and any
 * other value checks only the listed ids. Returns null when no Realm is available or the table has
 * no rows, closing the Realm in the second case.
 */
package com.pelmetro.callfilter.fragment;

import com.util.log.Logger;
import com.pelmetro.callfilter.R;
import app.data.MainCategory;
import app.data.RealmHelper;
import com.pelmetro.callfilter.fragment.base.CheckListSettingBaseFragment;
import com.pelmetro.callfilter.fragment.base.FilterCategorySettingBaseFragment;
import com.pelmetro.callfilter.widget.AboutItems;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;

public class FilterMainCategorySettingFragment extends FilterCategorySettingBaseFragment {
	public FilterMainCategorySettingFragment() {}
	
	@Override
	public int getTitleResId() {
		return R.string.adv_settings_block_category;
	}

	@Override
	public boolean isActionBarEnabled() {
		return true;
	}

	@Override
	public String getPrefKey() {
		return "filtercatstring";
	}

	@Override
	public HashMap<Integer, CheckListSettingBaseFragment.CheckItem> getCheckItems() {
		HashMap<Integer, CheckListSettingBaseFragment.CheckItem> msChkListMap = null;
		CheckListSettingBaseFragment.CheckItem item = null;
		
		String prefVal = "";
		int cntInfo = 0, nRank = 0;
		boolean fNotChecked = true;

		Realm realm = RealmHelper.getRealm();
		if( realm == null ) {
			Logger.log( 3, "FilterMainCategorySettingFragment", "[getCategoryInfos] null realm object");
			return null;
		}

		// realm에서 정보를 가져온다.
		RealmResults<MainCategory> mainQuery = realm.where(MainCategory.class).findAll();
		cntInfo = mainQuery.size();
		if( cntInfo <= 0 ) {
			realm.close();
			return null;
		}

		AboutItems.SettingsStore settingsStore = AboutItems.SettingsStore.getInstance();
		prefVal = settingsStore.getString(getPrefKey());
		// An empty stored value means nothing has been chosen yet, so every item starts checked.
		fNotChecked = prefVal.length() == 0;
		msChkListMap = new HashMap<Integer, CheckListSettingBaseFragment.CheckItem>(20);
		for( int ii = 0; ii < cntInfo; ii++ ) {
			final MainCategory mainCat = mainQuery.get(ii);
			if( mainCat == null ) {
				continue;
			}
			nRank = mainCat.realmGet$id();

			final String label = mainCat.realmGet$name();
			// A repeated id reuses the existing item, so the later record's name wins and the
			// default checked state is applied again.
			item = msChkListMap.get(nRank);
			if( item != null ) {
				item.label = label;
			} else {
				item = new CheckListSettingBaseFragment.CheckItem();
				item.rank = nRank;
				item.label = label;
				msChkListMap.put(nRank, item);
			}
			item.checked = fNotChecked;
		}

		// 환경설정 값을 파싱한다.
		if( !prefVal.equals("*") && prefVal.length() > 0 ) {
			// For example, with ids 2, 4 and 6 and a stored "4,9", all three items start
			// unchecked, then 4 is checked, and 9 is skipped because no item has that id.
			final String[] elements = prefVal.split( "," );
			for( final String element : elements ) {
				// Each element must parse as an integer; an empty element or one with spaces makes
				// parseInt throw NumberFormatException.
				item = msChkListMap.get(Integer.parseInt(element));
				if( item != null ) {
					item.checked = true;
				}
			}
		}
		realm.close();
		
		return msChkListMap;
	}
}
