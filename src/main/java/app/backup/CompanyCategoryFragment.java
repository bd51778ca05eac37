/*
 * Builds the checkable list of company categories for the filter setting stored under
 * "filterccatstring", reading every CompanyCategory row from Realm. An empty stored string checks
 * all options, "*" leaves them all unchecked, and a comma-separated list of ids checks just those
 * ids.
 */
package app.backup;

import com.pelmetro.callfilter.R;

import app.compat.CrashlyticsLog;
import app.data.CompanyCategory;
import app.data.RealmHelper;
import app.intro.CheckedOptionsFragment;
import app.intro.OptionsFragmentBase.CheckableOption;
import app.list.AppSettings;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;

public class CompanyCategoryFragment extends CheckedOptionsFragment {

	@Override
	public int getTitleRes2() {
		return R.string.adv_settings_block_industry;
	}

	@Override
	public boolean isHomeAsUpEnabled() {
		return true;
	}

	@Override
	public String getPreferenceKey() {
		return "filterccatstring";
	}

	@Override
	public HashMap<Integer, CheckableOption> getOptionMap() {
		final Realm realm = RealmHelper.openRealm();
		if (realm == null) {
			CrashlyticsLog.logDebug("FilterCompanyCategorySettingFragment", "[getCategoryInfos] null realm object");
			// Returns null here, as in the empty case below, when Realm cannot be opened or holds
			// no categories.
			return null;
		}

		RealmResults<CompanyCategory> categories = realm.where(CompanyCategory.class).findAll();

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
			CompanyCategory category = categories.get(i);
			if (category == null) continue;

			int id = category.realmGet$id();
			String name = category.realmGet$name();
			CheckableOption option = options.get(id);
			// A repeated id keeps a single option, which takes the later name.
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

		// Example: for "3,7" the loop above leaves every option unchecked, then ids 3 and 7 are
		// checked; ids with no option are skipped, and each part must parse as an int or parseInt
		// throws.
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
