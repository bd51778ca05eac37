/*
 * Configures the shared custom-number list screen for the roaming whitelist: exception-style
 * icons, roaming whitelist strings and title, and an intro banner governed by the
 * "showRoamingWhiteListIntroBanner" setting.
 */
package app.backup;

import app.intro.CustomNumberListFragment;
import app.list.AppSettings;

import com.pelmetro.callfilter.R;

public class RoamingWhiteListFragment extends CustomNumberListFragment {
    @Override
    public int[] getAddOptionLabels() {
        // Same two add labels as the other lists, in the same order as the two icons below.
        return new int[]{R.string.add_custom_info_manual, R.string.add_custom_info_from_calllog};
    }

    @Override
    public int[] getAddOptionIcons() {
        return new int[]{R.drawable.addexception_number_icon, R.drawable.addexception_callhistory_icon};
    }

    @Override
    public boolean shouldShowIntro() {
        return AppSettings.getInstance().getBool("showRoamingWhiteListIntroBanner");
    }

    @Override
    public void onIntroDismissed() {
        // Once the flag is cleared, shouldShowIntro returns false, so the banner stays hidden.
        AppSettings.getInstance().putBoolean2("showRoamingWhiteListIntroBanner", false);
    }

    @Override
    public int getAddOptionDefault() {
        return R.string.dialog_title_add_to_roaming_whitelist;
    }

    @Override
    public int getAddDialogButtonRes() {
        return R.string.ok;
    }

    @Override
    public int getMainCategory() {
        // -3 sets this list apart from the block list (-1) and the whitelist (-2), which share the
        // same base fragment.
        return -3;
    }

    @Override
    public int getEditButtonTextRes() {
        return R.string.ok;
    }

    @Override
    public int getEmptyTextRes() {
        return R.string.empty_roaming_whitelist;
    }

    @Override
    public int getIntroMessageRes() {
        return R.string.white_list_roaming_intro_banner_msg;
    }

    @Override
    public int getDeleteMessageRes() {
        return R.string.dialog_msg_remove_from_roam_whitelist_warning;
    }

    @Override
    public int getItemDeleteLabelRes() {
        return R.string.dialog_custom_item_delete_option_in_roaming_white;
    }

    @Override
    public int getTitleRes2() {
        return R.string.bl_settings_whitelist_in_roam;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return true;
    }
}
