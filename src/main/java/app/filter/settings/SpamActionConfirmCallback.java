/*
 * Completes a spam-action choice once a quiet-mode permission request returns. On grant it adds a
 * zen rule, saves the chosen value under the listener's pref key and refreshes the list; on denial
 * nothing is saved. Either way the listener's dialog is dismissed.
 */
package app.filter.settings;

import app.compat.ZenModeHelper;
import app.permission.PermissionResultCallback;

public class SpamActionConfirmCallback implements PermissionResultCallback {

    public final SpamActionSelectListener selectListener;
    public final String value;

    public SpamActionConfirmCallback(SpamActionSelectListener spamActionSelectListener, String value) {
        this.selectListener = spamActionSelectListener;
        this.value = value;
    }

    @Override
    public void onGranted() {
        ZenModeHelper.addZenRule(selectListener.fragment.getContext());
        selectListener.fragment.saveStringAndRefreshList(selectListener.prefKey, value);
        selectListener.dialog.dismiss();
    }

    @Override
    public void onDenied() {
        selectListener.dialog.dismiss();
    }
}
