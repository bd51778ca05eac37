/*
 * Shows four advanced on/off settings as checkbox rows and ties each checkbox to one boolean in
 * SettingsStore. The adapter reads the stored value for a row whenever that row is bound. A tap
 * flips the row's checkbox and writes the new state back under the same key, so the key strings in
 * onItemClick and getView have to stay in step.
 */
package com.pelmetro.callfilter.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.view.widget.Checkbox;
import com.pelmetro.callfilter.widget.setting.SettingItem;
import com.pelmetro.callfilter.widget.setting.SettingsListAdapter;
import com.pelmetro.callfilter.widget.setting.SettingsStore;

public class MoreAdavncedSettingFragment extends Fragment
        implements AdapterView.OnItemClickListener, SingleFragmentActivity.FragmentSpec {

    private ListView      listView  = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is not attached here; returning it lets the fragment manager add it to
        // the container.
        final View rootView = inflater.inflate(R.layout.fragment_container_with_listview, container, false);
        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setAdapter(new MoreSettingsAdapter(getActivity()));
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override public int getTitleRes() {
        return SettingItem.MORE_ADVANCED_OPTIONS.getTitleRes();
    }

    @Override public boolean isNavigable() {
        return true;
    }

    /**
     * Toggles the checkbox first and then stores its new state, so the saved value matches what
     * the row shows. For example, tapping the unchecked delay-drop row checks it and saves true
     * under "delayBlock". Each row layout needs a Checkbox with id right_box, or the cast and
     * toggle fail.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final Checkbox box = (Checkbox) view.findViewById(R.id.right_box);
        box.toggle();
        // The clicked item comes from the adapter at position i, so it is one of the four items
        // placed by buildItems.
        switch ((SettingItem) adapterView.getItemAtPosition(i)) {
            case MORE_ADV_DELAY_DROP:
                SettingsStore.getInstance().putBoolean("delayBlock", box.isChecked());
                break;
            case MORE_ADV_WAIT_PHONE_INTERFACE:
                SettingsStore.getInstance().putBoolean("waitphoneprocess", box.isChecked());
                break;
            case MORE_ADV_DONOT_MUTE_BEFORE_DROP:
                SettingsStore.getInstance().putBoolean("nosilentonnew", box.isChecked());
                break;
            case MORE_ADV_DISABLE_CHECK_IDD:
                SettingsStore.getInstance().putBoolean("noidd", box.isChecked());
                break;
        }
    }

    private static final class MoreSettingsAdapter extends SettingsListAdapter {
        public MoreSettingsAdapter(Context context) {
            super(context);
        }
        /**
         * Positions 0 to 3 fix the display order, and both binding and click handling look items
         * up by position.
         */
        @Override public void buildItems(SparseArray<SettingItem> items) {
            int position = 0;
            items.append(position++, SettingItem.MORE_ADV_DELAY_DROP);
            items.append(position++, SettingItem.MORE_ADV_WAIT_PHONE_INTERFACE);
            items.append(position++, SettingItem.MORE_ADV_DONOT_MUTE_BEFORE_DROP);
            items.append(position++, SettingItem.MORE_ADV_DISABLE_CHECK_IDD);
        }
        @Override public View getView(int i, View v1, ViewGroup parent) {
            final SettingItem item = (SettingItem) getItem(i);
            // A recycled row is reused as it is; only a fresh row is inflated from the item's own
            // layout resource.
            if (v1 == null) {
                v1 = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(item.getLayoutRes(), parent, false);
            }
            final TextView leftText = (TextView) v1.findViewById(R.id.left_text);
            if (leftText != null) {
                leftText.setText(item.getTitleRes());
            }
            // The checkbox is reloaded from the store on every bind, so a recycled row never keeps
            // the state of the item it showed before.
            switch (item) {
                case MORE_ADV_DELAY_DROP:
                    ((Checkbox) v1.findViewById(R.id.right_box)).setChecked(SettingsStore.getInstance().getBoolean("delayBlock"));
                    break;
                case MORE_ADV_WAIT_PHONE_INTERFACE:
                    ((Checkbox) v1.findViewById(R.id.right_box)).setChecked(SettingsStore.getInstance().getBoolean("waitphoneprocess"));
                    break;
                case MORE_ADV_DONOT_MUTE_BEFORE_DROP:
                    ((Checkbox) v1.findViewById(R.id.right_box)).setChecked(SettingsStore.getInstance().getBoolean("nosilentonnew"));
                    break;
                case MORE_ADV_DISABLE_CHECK_IDD:
                    ((Checkbox) v1.findViewById(R.id.right_box)).setChecked(SettingsStore.getInstance().getBoolean("noidd"));
                    break;
            }
            return v1;
        }

    }

}
