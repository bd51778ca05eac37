/*
 * Shows a single-choice list of strings with caller-supplied integer ids, marks the chosen row
 * with a check icon and enables the OK button only while a row is selected. The dialog and its
 * ChoiceAdapter share one selected position. setSelectedIndex and row taps write it into the
 * adapter, updateOkButton reads it, and getSelectedItem and getSelectedItemId map it back to a
 * label and an id. The pending selection is a separate value that the dialog only stores and
 * returns.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import app.dialog2.BaseDialog;

public class ListChoiceDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    public ListView listView = null;
    public ChoiceAdapter adapter = null;
    public int pendingSelection  =0;

    public ListChoiceDialog(Context activity) {
        super(activity);
        View rootView = setContentLayout(R.layout.dialog_listview_layout);
        listView = (ListView) rootView.findViewById(R.id.dialog_listview);
        adapter = new ChoiceAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        Button ok = (Button)rootView.findViewById(R.id.ok_button);
        // OK starts disabled because the adapter begins with selectedPosition -1, so nothing
        // counts as chosen until a row is tapped or setSelectedIndex is called.
        setButtonEnabled(false);
    }

    /**
     * items and ids are read by the same index, so ids needs at least as many entries as items for
     * getItemId to stay in bounds.
     */
    public void setItems(String[] items, int[] ids) {
        adapter.setItems(items, ids);
        if (isShowing()) {
            adapter.notifyDataSetChanged();
        }
        updateOkButton();
    }

    public void setSelectedIndex(int position) {
        if (adapter != null) {
            adapter.setSelectedPosition(position);
            listView.setSelection(position);
            adapter.notifyDataSetChanged();
        }
        updateOkButton();
    }

    public void setPendingSelection(int position) {
        pendingSelection = position;
    }

    /**
     * Any negative position, such as the initial -1, disables OK, and a position of 0 or more
     * enables it.
     */
    public final void updateOkButton() {
        if (adapter == null || adapter.getSelectedPosition() < 0) {
            setButtonEnabled(false);
        } else {
            setButtonEnabled(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        }
        updateOkButton();
    }

    /**
     * A position outside the items, including the initial -1, gives -1 because getItemId returns
     * -1 for it.
     */
    public int getSelectedItemId() {
        return adapter == null ? - 1 : (int) adapter.getItemId(adapter.getSelectedPosition());
    }

    /**
     * Gives null when no valid row is selected, since getItem answers null outside 0 to count
     * minus 1.
     */
    public String getSelectedItem() {
        return adapter == null ? null : (String) adapter.getItem(adapter.getSelectedPosition());
    }

    public int getPendingSelection() {
        return pendingSelection;
    }

    public static final class ChoiceAdapter extends BaseAdapter {
        public Context context = null;
        public String[] items = null;
        public int[] itemIds = null;
        /**
         * -1 means no row is chosen; getView compares this value with each row position to decide
         * where the check icon goes.
         */
        public int selectedPosition = -1;

        public ChoiceAdapter(Context context) {
            this.context = context;
        }

        public void setItems(String[] items, int[] ids) {
            this.items = items;
            itemIds = ids;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            if (position >=0 && position < getCount()){
                return items[position];
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            if (position >=0 && position < getCount()){
                return itemIds[position];
            }
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView rightImage;
            TextView leftText;
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.dialog_onelinetext_icon, parent, false);
                rightImage = (ImageView) convertView.findViewById(R.id.right_image);
                leftText = (TextView) convertView.findViewById(R.id.left_text);
                // Only the icon view is cached in the tag, so the text view is looked up again
                // each time a row is reused.
                convertView.setTag(rightImage);
            } else {
                rightImage = (ImageView) convertView.getTag();
                leftText = (TextView) convertView.findViewById(R.id.left_text);
            }

            String text = (String) getItem(position);
            leftText.setText(text);
            if (selectedPosition == position) {
                rightImage.setImageResource(R.drawable.report_check_icon);
            } else {
                // The image is cleared because a recycled row may still show the check from the
                // position it showed before.
                rightImage.setImageDrawable(null);
            }
            return convertView;
        }
    }
}
