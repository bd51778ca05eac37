/*
 * Check-list settings screen that reloads its items from getCheckItems on every start and saves
 * the ranks of the checked items as one string under getPrefKey().
 */
package com.pelmetro.callfilter.fragment.base;

import java.util.HashMap;

import com.pelmetro.callfilter.widget.settings.SettingsStore;

public abstract class FilterCategorySettingBaseFragment extends CheckListSettingBaseFragment {
    protected static final String TAG = FilterCategorySettingBaseFragment.class.getSimpleName();

    @Override
    public void onStart() {
        super.onStart();
        setItems(getCheckItems());
    }

    @Override
    public void saveItems(CheckItem[] items) {
        // 체크된 것만 쉼표로 구분해서 저장한다.
        if (items != null && items.length > 0) {
            int numChecked = 0;
            StringBuilder sb = new StringBuilder();
            for (CheckItem item : items) {
                if (item != null && item.checked) {
                    numChecked++;
                    sb.append(item.rank).append(",");
                }
            }
            // All checked stores "", none checked stores "*", and anything else stores the ranks.
            if (numChecked == items.length) { // full checked
                SettingsStore.getInstance().putString(getPrefKey(), "");
            } else if (numChecked == 0) { // nothing checked
                SettingsStore.getInstance().putString(getPrefKey(), "*");
            } else { // save the positions only
                // Example: ranks 2 and 5 checked out of six items build "2,5,", trimmed here to
                // "2,5".
                sb.deleteCharAt(sb.length() - 1); // 끝에 쉼표 삭제
                SettingsStore.getInstance().putString(getPrefKey(), sb.toString());
            }
        }
    }

    abstract public HashMap<Integer, CheckItem> getCheckItems();
    abstract public String getPrefKey();
}
