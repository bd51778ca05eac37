/*
 * Handles a row picked in the spam-action radio dialog by mapping its position to an action string
 * and storing it through the fragment. The "old-mute" value first goes through
 * QuietModePermissionHelper; when that call returns true, this method returns and saving and
 * dismissing are left to SpamActionConfirmCallback.
 */
package app.filter.settings;

import app.compat.QuietModePermissionHelper;
import app.dialog.RadioListDialog;

public class SpamActionSelectListener implements RadioListDialog.SelectionListener {

    public final SpamSettingsFragment fragment;
    public final String[] actionValues;
    public final String prefKey;
    public final RadioListDialog dialog;

    public SpamActionSelectListener(SpamSettingsFragment fragment, String[] spamCallAction, String prefKey, RadioListDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.prefKey = prefKey;
        this.actionValues = spamCallAction;
    }

    @Override
    public void onSelected(int position) {
        if (fragment.listView == null)
            return;
        // actionValues runs parallel to the dialog's label array, so a position outside it is
        // ignored rather than used as an index.
        if (position < 0 || position >= actionValues.length)
            return;
        String value = actionValues[position];
        SpamActionConfirmCallback continuation = new SpamActionConfirmCallback(this, value);
        // 무음 동작에 권한 확인이 필요하면 저장은 콜백에서 처리한다
        if (value.equals("old-mute") && new QuietModePermissionHelper().requestQuietModePermission(fragment.getContext(), continuation)) return;

        fragment.saveStringAndRefreshList(prefKey, actionValues[position]);
        dialog.dismiss();
    }

}
