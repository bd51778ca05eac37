/*
 * Shows a settings list with two report options, each a row whose checkbox is backed by a boolean
 * in SettingsStore. ReportOptionsAdapter supplies the two items and binds each row's label and
 * checkbox from the store. onItemClick flips the tapped row's checkbox and writes the new state
 * back under the same key that the adapter reads. The class also gives the hosting
 * SingleFragmentActivity its title and asks for an action bar.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.view.widget.Checkbox;
import com.pelmetro.callfilter.widget.AboutItems;
import com.pelmetro.callfilter.widget.AboutItems.SettingItem;
import com.pelmetro.callfilter.widget.AboutItems.SettingsStore;

public class ReportOptionsSettingFragment extends Fragment implements AdapterView.OnItemClickListener, SingleFragmentActivity.FragmentSpec {
	/**
	 * Kept so the click handler can reach the adapter and refresh the rows after a change.
	 */
	private ListView listView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_container_with_listview, container, false);
		listView = (ListView)fragmentView.findViewById(R.id.listview);
		listView.setAdapter(new ReportOptionsAdapter(getActivity()));
		listView.setOnItemClickListener(this);
		return fragmentView;
	}

	@Override
	public int getTitleRes() {
		// The label of the ADV_REPORT_OPTTIONS setting item doubles as the screen title.
		return SettingItem.ADV_REPORT_OPTTIONS.getTextRes();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
		SettingItem item = (SettingItem) parent.getItemAtPosition(position);

		switch (item) {
			case ADV_REPORT_BLOCKED_SPAM: {
				final Checkbox checkbox = (Checkbox)view.findViewById(R.id.right_box);
				// The checkbox is flipped first and its new state is what gets saved, so a box
				// shown unchecked stores true after one tap.
				checkbox.toggle();
				SettingsStore.getInstance().putBoolean("reportBlockedSpam", checkbox.isChecked());
				if (listView != null) {
					// Rebinding the rows makes every checkbox show the value now in the store.
					final BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
				break;
			case ADV_REPORT_SPAM_ONLY_WIFI: {
				final Checkbox checkbox = (Checkbox)view.findViewById(R.id.right_box);
				checkbox.toggle();
				// Stored under the key that getView reads, so the row keeps its new state when
				// redrawn.
				SettingsStore.getInstance().putBoolean("reportOnlyWithWifi", checkbox.isChecked());
			}
			default:
				break;
		}
	}

	@Override
	public boolean showsActionBar() {
		return true;
	}

	private static final class ReportOptionsAdapter extends AboutItems.SettingsListAdapter {

		public ReportOptionsAdapter(Context context) {
			super(context);
		}

		@Override
		public void addEntries(SparseArray<AboutItems.SettingItem> map) {
			map.append(0, SettingItem.ADV_REPORT_BLOCKED_SPAM);
			map.append(1, SettingItem.ADV_REPORT_SPAM_ONLY_WIFI);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SettingItem item = (SettingItem)getItem(position);
			// A recycled row is reused as is; only a new row is inflated, from the layout the item
			// names.
			if (convertView == null) {
				final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(item.getLayoutRes(), parent, false);
			}
			final TextView left = (TextView)convertView.findViewById(R.id.left_text);
			left.setText(item.getTextRes());

			switch (item) {
				// Only this row fills in a subtitle, with its own text style and wording.
				case ADV_REPORT_BLOCKED_SPAM: {
					final TextView sub = (TextView)convertView.findViewById(R.id.sub_text);
					sub.setTextAppearance(context, R.style.reward_text_style_sub_title);
					sub.setText(R.string.adv_settings_report_blocked_spam_detail);
					final Checkbox checkbox = (Checkbox)convertView.findViewById(R.id.right_box);
					// The null check lets a row layout without a right_box view bind without
					// failing.
					if (checkbox != null) {
						checkbox.setChecked(SettingsStore.getInstance().getBoolean("reportBlockedSpam"));
					}
				}
					break;
				case ADV_REPORT_SPAM_ONLY_WIFI: {
					final Checkbox checkbox = (Checkbox)convertView.findViewById(R.id.right_box);
					if (checkbox != null) {
						checkbox.setChecked(SettingsStore.getInstance().getBoolean("reportOnlyWithWifi"));
					}
				}
					break;
				default:
					break;
			}
			return convertView;
		}
	}
}
