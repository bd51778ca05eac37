/*
 * Shows a list of radio-button rows built from string resource ids or from ready-made labels, with
 * one selected index shared between the dialog and its RadioAdapter. Tapping a row only moves that
 * index and redraws the list. The OK button passes the current index to the selection listener and
 * then, unless setCloseOnConfirm(false) was called, dismisses the dialog about 100 ms later.
 * Subclasses can override onItemClick and setSelectionListener to add steps around this flow.
 */
package app.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.view.widget.ListItemLayout;
import app.dialog2.BaseDialog;

public class RadioListDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    public ListView listView = null;
    public RadioAdapter adapter = null;
    public SelectionListener selectionListener = null;
    public View okButton = null;
    /**
     * When true, OK dismisses the dialog after the listener runs; when false, the dialog stays
     * open for further choices.
     */
    public boolean closeOnConfirm = true;

    public RadioListDialog(Context activity) {
        super(activity);
        View rootView = setContentLayout(R.layout.dialog_radio_list);
        TextView message = (TextView) rootView.findViewById(R.id.dialog_message);
        listView = (ListView) rootView.findViewById(R.id.dialog_listview);
        adapter = new RadioAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        okButton = rootView.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionListener != null) {
                    if (adapter != null) {
                        // The index is reported as it is, so it is 0 if no row was tapped, since
                        // selectedIndex starts at 0.
                        selectionListener.onSelected(adapter.selectedIndex);
                    }
                }
                if (closeOnConfirm) {
                    // dismiss runs about 100 ms after the listener returns, on the Handler of the
                    // thread that handled the click.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);
                }
            }
        });
    }

    public void setCloseOnConfirm(boolean closeOnConfirm) {
        this.closeOnConfirm = closeOnConfirm;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CompoundButton radio = (CompoundButton) view.findViewById(R.id.left_radio);
        if (radio != null) {
            // The toggle flips only the tapped row's button. notifyDataSetChanged then redraws
            // every row from selectedIndex, which also clears the previous choice.
            radio.toggle();
        }
        if (adapter != null) {
            adapter.setSelectedIndex(position);
            adapter.notifyDataSetChanged();
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setItems(int[] items) {
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    /**
     * Rows from ready-made labels instead of string resource ids.
     */
    public void setItems(String[] labels) {
        if (adapter != null) {
            // items is cleared because getCount and getView use items instead of labels whenever
            // items is set.
            adapter.items = null;
            adapter.labels = labels;
        }
    }

    public void setSelectedIndex(int index) {
        if (adapter != null) {
            adapter.setSelectedIndex(index);
        }
    }

    public static class RadioAdapter extends BaseAdapter {
        /**
         * Starts at 0, so the first row is shown as selected by default.
         */
        public int selectedIndex = 0;
        public int[] items = null;
        public String[] labels = null;
        public Context context = null;

        public RadioAdapter(Context context) {
            this.context = context;
        }

        public void setItems(int[] items) {
            this.items = items;
            labels = null;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        @Override
        public int getCount() {
            // items wins when both arrays are set, and with neither set the list is empty.
            return items == null ? (labels == null ? 0 : labels.length) : items.length;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId both return the position itself rather than a label or stored
            // id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_radio_listitem, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.right_text);
            CompoundButton radioButton = (CompoundButton) convertView.findViewById(R.id.left_radio);

            if (position < getCount()) {
                if (items != null) {
                    textView.setText(items[position]);
                } else {
                    textView.setText(labels[position]);
                }
                // The selected row's text is the only one enabled, matching its checked radio
                // button.
                textView.setEnabled(position == selectedIndex);
                radioButton.setChecked(position == selectedIndex);
            }

            // The row layout's root must be a ListItemLayout for this cast.
            ListItemLayout layout = (ListItemLayout) convertView;
            layout.setDividerEnalbe(false);
            return convertView;
        }
    }

    public interface SelectionListener {
        void onSelected(int itemIndex);
    }
}
