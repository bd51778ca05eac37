/*
 * Stores which options a user checked as one preference string. A subclass supplies the option map
 * and the key; onStart passes the map to the base class through setItems, and onItemsSaved turns
 * the saved items back into an id list.
 */
package app.intro;

import java.util.HashMap;

import app.list.AppSettings;

public abstract class CheckedOptionsFragment extends OptionsFragmentBase {
    public abstract HashMap<Integer, CheckableOption> getOptionMap();

    public abstract String getPreferenceKey();

    @Override
    public void onItemsSaved(CheckableOption[] items) {
        if (items == null || items.length <= 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        int checked = 0;
        // Null items are skipped but still count in items.length, so an array holding a null never
        // reaches the all-checked branch.
        for (CheckableOption item : items) {
            if (item != null && item.checked) {
                checked++;
                builder.append(item.id).append(",");
            }
        }
        if (checked == items.length) {
            // 전체 다 체크되었으면 빈 문자열로 기록
            AppSettings.getInstance().putString2(getPreferenceKey(), "");
        } else {
            if (checked == 0) {
                // 하나도 체크 안된 경우는 * 로 기록
                AppSettings.getInstance().putString2(getPreferenceKey(), "*");
            } else {
                // Removes the trailing comma: with ids 3 and 7 checked the builder holds "3,7,"
                // and "3,7" is stored.
                builder.deleteCharAt(builder.length() - 1);
                AppSettings.getInstance().putString2(getPreferenceKey(), builder.toString());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setItems(getOptionMap());
    }

}
