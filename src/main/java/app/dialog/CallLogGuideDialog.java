/*
 * Builds a BaseDialog with a title, a list view and an OK button that closes it. The list is
 * filled by passing the adapter from GuideItemsProvider.getAdapter to setListAdapter. The provider
 * pairs two parallel arrays, icons and texts, by position. Each row reuses the action-option list
 * item layout, with its left icon and right text.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.callfilter.R;

import app.dialog2.BaseDialog;

/**
 * Explains the icons shown beside numbers in the call log and the block history.
 */
public class CallLogGuideDialog extends BaseDialog {
    public ListView listView = null;

    public CallLogGuideDialog(Context context) {
        super(context);
        setTitle(R.string.call_log_guide_title);
        View content = setContentLayout(R.layout.dialog_listview_layout);
        listView = (ListView) content.findViewById(R.id.dialog_listview);
        View okButton = content.findViewById(R.id.ok_button);
        // If the layout has no view with the OK button id, nothing gets wired and the dialog is
        // still built.
        if (okButton != null) {
            okButton.setOnClickListener(v -> dismiss());
        }
    }

    public void setListAdapter(BaseAdapter adapter) {
        // Does nothing if the layout had no list view with that id.
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Builds the list of icons with their meaning, the same icons NumberInfo.getMetaphorId gives.
     */
    public static class GuideItemsProvider {
        /**
         * icons and texts must keep the same length and order: row i shows icons[i] with texts[i].
         * getCount uses only icons, so a shorter texts array would throw on the last rows.
         */
        public static final int[] icons = {R.drawable.ic_contact, R.drawable.icon_tag, R.drawable.ic_spam,
                R.drawable.ic_community, R.drawable.ic_biz, R.drawable.icon_unknown, R.drawable.ic_no_internet};
        public static final int[] texts = {R.string.call_log_guide_contact, R.string.call_log_guide_tag,
                R.string.call_log_guide_spam, R.string.call_log_guide_community, R.string.call_log_guide_biz,
                R.string.call_log_guide_unknown, R.string.call_log_guide_no_info};

        public BaseAdapter getAdapter() {
            return new BaseAdapter() {
                @Override
                public int getCount() {
                    return icons.length;
                }

                @Override
                public Object getItem(int position) {
                    // The item is the string resource id, not the text itself.
                    return texts[position];
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Recycled rows are reused as they are. Both the icon and the text are set
                    // again on every call, so no stale content from an earlier position remains.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.dialog_action_option_listitem, parent, false);
                    }
                    ((ImageView) convertView.findViewById(R.id.left_icon)).setImageResource(icons[position]);
                    ((TextView) convertView.findViewById(R.id.right_text)).setText(texts[position]);
                    return convertView;
                }
            };
        }
    }
}
