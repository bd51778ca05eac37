/*
 * Shows three checkbox rows bound to boolean settings in AppSettings. MoreAdvancedOptionsAdapter
 * builds the rows and sets each checkbox from its stored value. onItemClick flips the tapped row's
 * checkbox and saves the new state under the same key. The keys used in onItemClick and getView
 * must match, or a row would show one setting and save another. The action bar title comes from
 * MenuItem2, and the bar shows an up arrow.
 */
package app.backup;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.view.widget.Checkbox;

import app.list.AppSettings;
import app.list.ItemListAdapter;
import app.list.MenuItem2;

public class MoreAdvancedOptionsFragment extends Fragment implements SingleFragmentActivity.ActionBarConfig, AdapterView.OnItemClickListener {

    /**
     * Set in onCreateView and not read elsewhere in this class.
     */
    public ListView listView = null;

    public MoreAdvancedOptionsFragment() {

    }

    @Override
    public int getTitleRes2() {
        return MenuItem2.MORE_ADVANCED_OPTIONS.getTitleRes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.fragment_container_with_listview, container, false);
        listView = (ListView) contentView.findViewById(R.id.listview);
        listView.setAdapter(new MoreAdvancedOptionsAdapter(getActivity()));
        listView.setOnItemClickListener(this);
        return contentView;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The toggle happens before the item is known, so a tap on any row flips its checkbox;
        // only the three items listed below store a value.
        CompoundButton checkbox = (Checkbox) view.findViewById(R.id.right_box);
        checkbox.toggle();

        // Positions 0, 1 and 2 map to the items appended in loadItems.
        MenuItem2 item = (MenuItem2) parent.getItemAtPosition(position);

        switch (item) {
            case MORE_ADV_DELAY_DROP:
                // The stored value is the checkbox's new state, so tapping a row that shows false
                // saves true. No redraw follows, since the tapped checkbox already shows the new
                // state.
                AppSettings.getInstance().putBoolean2("delayBlock", checkbox.isChecked());
                break;
            case MORE_ADV_WAIT_PHONE_INTERFACE:
                AppSettings.getInstance().putBoolean2("waitphoneprocess", checkbox.isChecked());
                break;
            case MORE_ADV_DONOT_MUTE_BEFORE_DROP:
                AppSettings.getInstance().putBoolean2("nosilentonnew", checkbox.isChecked());
                break;
        }
    }

    public static final class MoreAdvancedOptionsAdapter extends ItemListAdapter {

        /**
         * Hands the context to ItemListAdapter, which getView then uses through the context field
         * to get an inflater.
         */
        public MoreAdvancedOptionsAdapter(Context context) {
            super(context);
        }

        @Override
        public void loadItems(SparseArray<MenuItem2> items) {
            // The keys are list positions, so a new row needs the next index plus a case in both
            // switch statements.
            items.append(0, MenuItem2.MORE_ADV_DELAY_DROP);
            items.append(1, MenuItem2.MORE_ADV_WAIT_PHONE_INTERFACE);
            items.append(2, MenuItem2.MORE_ADV_DONOT_MUTE_BEFORE_DROP);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItem2 item = (MenuItem2) getItem(position);

            // A row is inflated only when no recycled view is offered, using the layout the item
            // itself names.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(item.getLayoutRes(), parent, false);
            }

            TextView leftText = (TextView) convertView.findViewById(R.id.left_text);
            // The null check lets a layout without left_text still be used.
            if (leftText != null) {
                leftText.setText(item.getTitleRes());
            }

            switch (item) {
                case MORE_ADV_DELAY_DROP:
                    // Unlike the title, the checkbox is used without a null check, so each of
                    // these three items' layouts must contain right_box.
                    Checkbox checkbox = (Checkbox) convertView.findViewById(R.id.right_box);
                    checkbox.setChecked(AppSettings.getInstance().getBool("delayBlock"));
                    break;
                case MORE_ADV_WAIT_PHONE_INTERFACE:
                    Checkbox checkbox2 = (Checkbox) convertView.findViewById(R.id.right_box);
                    checkbox2.setChecked(AppSettings.getInstance().getBool("waitphoneprocess"));
                    break;
                case MORE_ADV_DONOT_MUTE_BEFORE_DROP:
                    Checkbox checkbox3 = (Checkbox) convertView.findViewById(R.id.right_box);
                    checkbox3.setChecked(AppSettings.getInstance().getBool("nosilentonnew"));
                    break;
            }

            return convertView;
        }
    }
}
