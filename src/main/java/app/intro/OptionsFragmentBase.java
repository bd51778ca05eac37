/*
 * Shows a list of checkable options in a list view and hands the options back to the subclass when
 * the fragment stops. A subclass passes a map to setItems, and the adapter turns the map's values
 * into an array that the rows show. A click flips the checkbox in the row and copies its state
 * into that option. setItems does something only after onCreateView has made the adapter.
 */
package app.intro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.view.widget.Checkbox;

import java.util.HashMap;

/**
 * Fragment that implements common features of option selection UIs.
 */

public abstract class OptionsFragmentBase extends Fragment implements SingleFragmentActivity.TitledFragmentHost {
    public ListView listView = null;
    public ItemAdapter adapter = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View result = inflater.inflate(R.layout.fragment_container_with_listview, container, false);

        this.listView = (ListView) result.findViewById(R.id.listview);
        // If the layout has no list view, the adapter stays null, so setItems does nothing and
        // onItemsSaved is never called.
        if(this.listView != null) {
            this.listView.setOnItemClickListener(this.itemClickListener);
            this.adapter = new ItemAdapter(this.getActivity());
            this.listView.setAdapter(this.adapter);
        }
        return result;
    }

    @Override
    public void onStop() {
        final ItemAdapter adapter = this.adapter;
        if(adapter != null) {
            // The array is null if setItems was never called or was given null, so subclasses must
            // handle a null argument.
            onItemsSaved(adapter.getItems());
        }
        super.onStop();
    }

    public abstract void onItemsSaved(CheckableOption[] items);

    public static final class CheckableOption {
        public int id = 0;
        public String label = null;
        public boolean checked = false;
    }

    public void setItems(HashMap<Integer, CheckableOption> options) {
        if(this.adapter!=null) this.adapter.setItemMap(options);
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final CheckableOption option = (CheckableOption) parent.getItemAtPosition(position);
            if (option == null) return;

            final Checkbox checkBox = (Checkbox)view.findViewById(R.id.right_box);
            if (checkBox!=null) {
                checkBox.toggle();
                // The same option objects are in the caller's map, so this change shows up there
                // and in the array passed to onItemsSaved.
                option.checked = checkBox.isChecked();
            }
        }
    };

    public static class ItemAdapter extends BaseAdapter {
        public final Context context;
        public HashMap<Integer, CheckableOption> itemMap = null;
        public CheckableOption[] items = null;

        public ItemAdapter(Context context) {
            this.context = context;
        }

        public CheckableOption[] getItems() { return this.items; }

        public void setItemMap(@Nullable HashMap<Integer, CheckableOption> itemMap) {
            this.itemMap = itemMap;
            if(itemMap==null) this.items = null;
            else this.items = this.itemMap.values().toArray(new CheckableOption[this.itemMap.size()]);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // This equals the array length as long as the map is not changed after setItemMap. A
            // changed map can put getView past the end of the array.
            return itemMap==null ? 0 : itemMap.size();
        }
        @Override
        public Object getItem(int position) {
            return items==null ? null : items[position];
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused row gets both its text and its checkbox set again below, so it keeps no
            // state from the option it showed before.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.listitem_onelinetext_checkbox, null);
            }

            final CheckableOption item = (CheckableOption)getItem(position);

            final TextView title = (TextView)convertView.findViewById(R.id.left_text);
            final Checkbox checkBox = (Checkbox)convertView.findViewById(R.id.right_box);

            if(title!=null) title.setText(item.label);
            if(checkBox!=null) checkBox.setChecked(item.checked);

            return convertView;
        }
    }
}
