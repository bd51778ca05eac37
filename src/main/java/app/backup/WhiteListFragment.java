/*
 * Configures the shared custom-number list screen for the ordinary whitelist. It uses the same
 * exception icons as the roaming whitelist, but has its own strings, title and banner flag
 * "showWhiteListIntroBanner".
 */
package app.backup;

import app.intro.CustomNumberListFragment;
import app.list.AppSettings;

import com.pelmetro.callfilter.R;

public class WhiteListFragment extends CustomNumberListFragment {
    @Override
    public int[] getAddOptionLabels() {
        // Two add options, ordered to match the two icons returned below.
        return new int[]{R.string.add_custom_info_manual, R.string.add_custom_info_from_calllog};
    }

    @Override
    public int[] getAddOptionIcons() {
        return new int[]{R.drawable.addexception_number_icon, R.drawable.addexception_callhistory_icon};
    }

    @Override
    public boolean shouldShowIntro() {
        return AppSettings.getInstance().getBool("showWhiteListIntroBanner");
    }

    @Override
    public void onIntroDismissed() {
        // Clearing the flag keeps shouldShowIntro false afterwards, so the banner does not come
        // back.
        AppSettings.getInstance().putBoolean2("showWhiteListIntroBanner", false);
    }

    @Override
    public int getAddOptionDefault() {
        return R.string.dialog_title_add_to_white_list;
    }

    @Override
    public int getAddDialogButtonRes() {
        return R.string.ok;
    }

    @Override
    public int getMainCategory() {
        // -2 here, against -1 for the block list and -3 for the roaming whitelist.
        return -2;
    }

    @Override
    public int getEditButtonTextRes() {
        return R.string.ok;
    }

    @Override
    public int getEmptyTextRes() {
        return R.string.empty_white_list;
    }

    @Override
    public int getIntroMessageRes() {
        return R.string.white_list_intro_banner_msg;
    }

    @Override
    public int getDeleteMessageRes() {
        return R.string.dialog_msg_remove_from_whitelist_warning;
    }

    @Override
    public int getItemDeleteLabelRes() {
        return R.string.dialog_custom_item_delete_option_in_white;
    }

    @Override
    public int getTitleRes2() {
        return R.string.bl_settings_white_list;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return true;
    }
}
