/*
 * Configures the shared custom-number list screen for the block list: it supplies the two add
 * options with their icons, the dialog, empty-state and title strings, and keeps the intro banner
 * state in the "showBlackListIntroBanner" setting.
 */
package app.backup;

import app.intro.CustomNumberListFragment;
import app.list.AppSettings;

import com.pelmetro.callfilter.R;

public class BlackListFragment extends CustomNumberListFragment {
    @Override
    public int[] getAddOptionLabels() {
        // Two options, listed in the same order as the two icons returned below.
        return new int[]{R.string.add_custom_info_manual, R.string.add_custom_info_from_calllog};
    }

    @Override
    public int[] getAddOptionIcons() {
        return new int[]{R.drawable.addblock_number_icon, R.drawable.addblock_callhistory_icon};
    }

    @Override
    public boolean shouldShowIntro() {
        return AppSettings.getInstance().getBool("showBlackListIntroBanner");
    }

    @Override
    public void onIntroDismissed() {
        // Clearing the flag makes shouldShowIntro return false from now on, so the banner is not
        // shown again.
        AppSettings.getInstance().putBoolean2("showBlackListIntroBanner", false);
    }

    @Override
    public int getAddOptionDefault() {
        return R.string.dialog_title_add_to_black_list;
    }

    @Override
    public int getAddDialogButtonRes() {
        return R.string.ok;
    }

    @Override
    public int getMainCategory() {
        // -1 here, while the whitelist and roaming whitelist fragments return -2 and -3, so each
        // list built on the same base class gives its own value.
        return -1;
    }

    @Override
    public int getEditButtonTextRes() {
        return R.string.ok;
    }

    @Override
    public int getEmptyTextRes() {
        return R.string.empty_block_list;
    }

    @Override
    public int getIntroMessageRes() {
        return R.string.black_list_intro_banner_msg;
    }

    @Override
    public int getDeleteMessageRes() {
        return R.string.dialog_msg_unlock_form_blocklist_warning;
    }

    @Override
    public int getItemDeleteLabelRes() {
        return R.string.dialog_custom_item_delete_option_in_black;
    }

    @Override
    public int getTitleRes2() {
        return R.string.bl_settings_blacklist;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return true;
    }
}
