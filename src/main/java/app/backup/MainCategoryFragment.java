/*
 * Builds the checkable list of main categories for the filter setting stored under
 * "filtercatstring", reading every MainCategory row from Realm. The stored string selects all
 * options when empty, none when it is "*", and otherwise the ids in its comma-separated list.
 */
package app.backup;

import com.pelmetro.callfilter.R;

import app.compat.CrashlyticsLog;
import app.data.MainCategory;
import app.data.RealmHelper;
import app.intro.CheckedOptionsFragment;
import app.intro.OptionsFragmentBase.CheckableOption;
import app.list.AppSettings;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;

public class MainCategoryFragment extends CheckedOptionsFragment {

	@Override
	public int getTitleRes2() {
		return R.string.adv_settings_block_category;
	}

	@Override
	public boolean isHomeAsUpEnabled() {
		return true;
	}

	@Override
	public String getPreferenceKey() {
		return "filtercatstring";
	}

	@Override
	public HashMap<Integer, CheckableOption> getOptionMap() {
		final Realm realm = RealmHelper.openRealm();
		if (realm == null) {
			CrashlyticsLog.logDebug("FilterMainCategorySettingFragment", "[getCategoryInfos] null realm object");
			// Returns null here, as in the empty case below, when Realm cannot be opened or holds
			// no categories.
			return null;
		}

		RealmResults<MainCategory> categories = realm.where(MainCategory.class).findAll();

		int size = categories.size();
		if (size <= 0) {
			realm.close();
			return null;
		}

		AppSettings appSettings = AppSettings.getInstance();
		String selection = appSettings.getString(getPreferenceKey());
		boolean allCategories = selection.length() == 0;
		HashMap<Integer, CheckableOption> options = new HashMap<Integer, CheckableOption>(20);

		for (int i = 0; i < size; i++) {
			MainCategory category = categories.get(i);
			if (category == null) continue;

			int id = category.realmGet$id();
			String name = category.realmGet$name();
			CheckableOption option = options.get(id);
			// A repeated id updates the existing option's name instead of adding a second entry.
			if (option != null) {
				option.label = name;
			}
			else {
				option = new CheckableOption();
				option.id = id;
				option.label = name;

				options.put(option.id, option);
			}

			option.checked = allCategories;
		}

		// Example: for "2,5" every option starts unchecked, then 2 and 5 are checked; unknown ids
		// are ignored, and a part that is not an int makes parseInt throw.
		if (!selection.equals("*") && selection.length() > 0) {
			String[] splitSelection = selection.split(",");

			CheckableOption option;
			for (String id : splitSelection) {
				option = options.get(Integer.parseInt(id));
				if (option != null) {
					option.checked = true;
				}
			}
		}

		realm.close();

		return options;
	}
}
