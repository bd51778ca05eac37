/*
 * Shows a two-row settings list in which each row is a checkbox bound to a boolean in AppSettings.
 * onCreateView attaches AdvReportOptionsAdapter, which fills each row from the stored value. The
 * fragment itself handles taps: a tap flips the row's checkbox and writes the new state back under
 * the same key the adapter reads, so the keys in onItemClick and getView must stay identical. The
 * action bar title comes from MenuItem2, and the bar shows an up arrow.
 */
package app.backup;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class AdvReportOptionsFragment extends Fragment implements SingleFragmentActivity.ActionBarConfig, AdapterView.OnItemClickListener {
    /**
     * Kept so that onItemClick can ask the list's adapter to redraw; it is null until onCreateView
     * runs.
     */
    public ListView listView = null;

    public AdvReportOptionsFragment() {

    }

    @Override
    public int getTitleRes2() {
        return MenuItem2.ADV_REPORT_OPTTIONS.getTitleRes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.fragment_container_with_listview, container, false);
        listView = (ListView) contentView.findViewById(R.id.listview);
        listView.setAdapter(new AdvReportOptionsAdapter(getActivity()));
        listView.setOnItemClickListener(this);
        return contentView;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items are MenuItem2 values, so a row's position maps straight to the
        // setting it controls; positions 0 and 1 match the order in loadItems.
        MenuItem2 item = (MenuItem2) parent.getItemAtPosition(position);
        CompoundButton checkbox = null;
        switch (item) {
            case ADV_REPORT_BLOCKED_SPAM:
                // The checkbox is flipped first and its new state is what gets stored, so tapping
                // a row that shows true saves false. Redrawing the list afterwards makes every row
                // re-read AppSettings, keeping the views in step with the stored values.
                checkbox = (Checkbox) view.findViewById(R.id.right_box);
                checkbox.toggle();
                AppSettings.getInstance().putBoolean2("reportBlockedSpam", checkbox.isChecked());
                if (listView != null) {
                    BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            // This uses the same toggle-then-store step but does no redraw, since the tapped
            // checkbox already shows the new state. Any item not listed in this switch does
            // nothing on tap.
            case ADV_REPORT_SPAM_ONLY_WIFI:
                //only wifi
                checkbox = (Checkbox) view.findViewById(R.id.right_box);
                checkbox.toggle();
                AppSettings.getInstance().putBoolean2("reportOnlyWithWifi", checkbox.isChecked());
                break;
        }
    }

    /**
     * Supplies the rows: loadItems fixes which settings appear and in what order, and getView
     * builds each row and sets its checkbox from AppSettings.
     */
    public static final class AdvReportOptionsAdapter extends ItemListAdapter {

        public AdvReportOptionsAdapter(Context context) {
            super(context);
        }

        @Override
        public void loadItems(SparseArray<MenuItem2> items) {
            // The keys are list positions, so adding a row means appending the next index and
            // handling the new item in both switch statements.
            items.append(0, MenuItem2.ADV_REPORT_BLOCKED_SPAM);
            items.append(1, MenuItem2.ADV_REPORT_SPAM_ONLY_WIFI);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItem2 item = (MenuItem2) getItem(position);

            // A new row is inflated only when the list offers no view to reuse; otherwise the
            // recycled view is refilled below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(item.getLayoutRes(), parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.left_text);
            textView.setText(item.getTitleRes());

            switch (item) {
                // Only this row has a detail line, and it gets the subtitle appearance before its
                // text is set.
                case ADV_REPORT_BLOCKED_SPAM:
                    TextView subText = (TextView) convertView.findViewById(R.id.sub_text);
                    subText.setTextAppearance(context, R.style.reward_text_style_sub_title);
                    subText.setText(R.string.adv_settings_report_blocked_spam_detail);

                    CompoundButton checkbox = (Checkbox) convertView.findViewById(R.id.right_box);
                    // The null check lets a layout without right_box still show its title.
                    if (checkbox != null) {
                        checkbox.setChecked(AppSettings.getInstance().getBool("reportBlockedSpam"));
                    }
                    break;
                case ADV_REPORT_SPAM_ONLY_WIFI:
                    CompoundButton checkbox2 = (Checkbox) convertView.findViewById(R.id.right_box);
                    if (checkbox2 != null) {
                        checkbox2.setChecked(AppSettings.getInstance().getBool("reportOnlyWithWifi"));
                    }
                    break;
            }
            return convertView;
        }
    }
}
