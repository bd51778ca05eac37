/*
 * Base for settings screens that show a list of labelled checkboxes backed by CheckItem objects. A
 * subclass hands items in through setItems after onCreateView has built the adapter. A tap toggles
 * the row's checkbox and writes the new state into that same CheckItem. onStop passes the
 * adapter's array of those objects to saveItems, so the checked flags reach the subclass without
 * any copying.
 */
package com.pelmetro.callfilter.fragment.base;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.view.widget.Checkbox;

import java.util.HashMap;

public abstract class CheckListSettingBaseFragment extends Fragment implements SingleFragmentActivity.FragmentSpec {

    /**
     * Mutable on purpose, since the click listener sets checked in place on the object the adapter
     * holds.
     */
    public static final class CheckItem {
        public String label;
        public int rank;
        public boolean checked = false;
    }

    private static class CheckItemAdapter extends BaseAdapter {
        private final Context context;
        public CheckItemAdapter(Context context) {
            this.context = context;
        }

        private HashMap<Integer, CheckItem> itemMap = null;
        private CheckItem[] itemArray = null;

        public CheckItem[] getItemArray() {
            return itemArray;
        }

        /**
         * The array is a snapshot of the map's values in HashMap iteration order, not key order; a
         * null map empties the list.
         */
        public void setItemMap(HashMap<Integer, CheckItem> itemMap) {
            this.itemMap = itemMap;
            if(itemMap == null) {
                this.itemArray = null;
            } else {
                this.itemArray = itemMap.values().toArray(new CheckItem[itemMap.size()]);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The count comes from the map and the items from the array snapshot, and the two
            // agree as long as the map is unchanged after setItemMap.
            return itemMap == null ? 0 : itemMap.size();
        }

        @Override
        public Object getItem(int i) {
            return itemArray == null ? null : itemArray[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // Recycled rows are rebound with both the label and the checked state, so they don't
            // show a previous item's state.
            if(convertView == null) {
                convertView = View.inflate(this.context, R.layout.listitem_onelinetext_checkbox, null);
            }

            CheckItem item = (CheckItem) getItem(i);

            TextView textview = (TextView) convertView.findViewById(R.id.left_text);
            Checkbox checkBox = (Checkbox) convertView.findViewById(R.id.right_box);

            if(textview!=null) {
                textview.setText(item.label);
            }

            if(checkBox!=null) {
                checkBox.setChecked(item.checked);
            }

            return convertView;
        }
    }

    ListView listView = null;
    CheckItemAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_container_with_listview, container, false);
        listView = (ListView)view.findViewById(R.id.listview);
        if(listView != null) {
            listView.setOnItemClickListener(itemClickListener);
            // The adapter exists only when the layout has the listview; without it, setItems and
            // the save in onStop do nothing.
            adapter = new CheckItemAdapter(getActivity());
            listView.setAdapter(adapter);
        }
        return view;

    }

    @Override
    public void onStop() {
        if (adapter!=null) {
            // The array can be null if setItems was never called or was called with null, so
            // saveItems must accept null.
            saveItems(adapter.getItemArray());
        }

        super.onStop();
    }

    public abstract void saveItems(CheckItem[] items) ;

    /**
     * Calls made before onCreateView are ignored because the adapter is still null.
     */
    public void setItems(HashMap<Integer, CheckItem> map) {
        if (adapter!=null) {
            adapter.setItemMap(map);
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View convertView, int i, long l) {
            CheckItem item = (CheckItem) adapterView.getItemAtPosition(i);
            if(item != null) {
                Checkbox checkBox = (Checkbox) convertView.findViewById(R.id.right_box);

                if(checkBox!=null) {
                    // The checkbox shown on screen is the source of truth, and its new state is
                    // copied into the item so that it survives view recycling.
                    checkBox.toggle();
                    item.checked = checkBox.isChecked();
                }
            }
        }
    };

}
