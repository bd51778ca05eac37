package app.dialog;

import android.content.Context;

import com.pelmetro.callfilter.R;

import app.dialog2.BaseOptionDialog;

/**
 * A list of actions, each an icon and a label; picking one reports its index and closes the
 * dialog.
 */
public class ActionOptionDialog extends BaseOptionDialog {
    public ActionOptionDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_action_option_layout;
    }

    @Override
    public int getListViewId() {
        return R.id.action_option_list;
    }

    @Override
    public int getItemLayoutId() {
        // This item layout holds the left_icon and right_text views named below;
        // CallLogGuideDialog reuses it.
        return R.layout.dialog_action_option_listitem;
    }

    @Override
    public int getIconViewId() {
        return R.id.left_icon;
    }

    @Override
    public int getTextViewId() {
        return R.id.right_text;
    }

    @Override
    public boolean isIconVisible() {
        // Each action shows its icon, so the icon view stays visible.
        return true;
    }
}
