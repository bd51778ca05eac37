/*
 * Builds a settings list of three rows backed by boolean values in AboutItems.SettingsStore under
 * the keys "fliptodrop", "flipdropinitial" and "flipmute". FlipDropAdapter draws each row from its
 * stored value, and onItemClick flips the row's widget and writes the new state back. The second
 * and third rows are enabled only while "fliptodrop" is true. The adapter caches that flag in
 * blockOnFlipEnabled and refreshes it whenever the first row is bound, so toggling the switch is
 * followed by notifyDataSetChanged to rebind every row.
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
import com.pelmetro.callfilter.callback.DialogCallback;
import com.pelmetro.callfilter.util.ConfirmDialogLauncher;
import com.pelmetro.callfilter.util.RingerModeUtil;
import com.pelmetro.callfilter.view.widget.Checkbox;
import com.pelmetro.callfilter.view.widget.SwitchCompat;
import com.pelmetro.callfilter.widget.AboutItems;

public class FlipDropSettingFragment extends Fragment
		implements AdapterView.OnItemClickListener, SingleFragmentActivity.FragmentSpec {

	private static final String TAG = FlipDropSettingFragment.class.getSimpleName();
	private ListView listView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_container_with_listview, container, false);

		listView = (ListView) v.findViewById(R.id.listview);
		listView.setAdapter(new FlipDropAdapter(getActivity()));
		// Row widgets change state only through onItemClick, which flips each widget and stores
		// the result in the same step.
		listView.setOnItemClickListener(this);

		return v;
	}

	@Override
	public int getTitleResId() {
		return AboutItems.SettingItem.BLOCK_ON_FLIP.getTitleResId();
	}

	@Override
	public boolean isPopEnabled() {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AboutItems.SettingItem item = (AboutItems.SettingItem) parent.getItemAtPosition(position);

		switch (item) {
			case BLOCK_ON_FLIP_ENABLE: {
				SwitchCompat swt = (SwitchCompat) view.findViewById(R.id.right_switch_button);
				swt.toggle();
				AboutItems.SettingsStore.getInstance().putBoolean("fliptodrop", swt.isChecked());
				((FlipDropAdapter) listView.getAdapter()).notifyDataSetChanged();
				break;
			}
			case BLOCK_ON_FLIP_ALLPY_INITIALY: {
				Checkbox box = (Checkbox) view.findViewById(R.id.right_box);
				box.toggle();
				AboutItems.SettingsStore.getInstance().putBoolean("flipdropinitial", box.isChecked());
				break;
			}
			case BLOCK_ON_FLIP_MUTE: {
				final Checkbox box = (Checkbox) view.findViewById(R.id.right_box);

				DialogCallback dialogCallback = new DialogCallback() {
					@Override
					public void onConfirm() {
						// Access is requested first, and then the box is toggled and stored within
						// the same confirm call.
						RingerModeUtil.requestAccess(getContext());
						if(box != null) {
							box.toggle();
							AboutItems.SettingsStore.getInstance().putBoolean("flipmute", box.isChecked());
						}
					}

					@Override
					public void onCancel() {
						// Cancelling leaves both the box and the stored "flipmute" value
						// unchanged.
						return;
					}
				};

				// Turning mute on may first need confirmation; the callback then does the toggle
				if (box.isChecked() || ! (new ConfirmDialogLauncher()).showIfNeeded(getContext(), dialogCallback)) {
					// This runs when the box is being turned off, or when showIfNeeded returns
					// false because no dialog is waiting, so the change applies at once.
					box.toggle();
					AboutItems.SettingsStore.getInstance().putBoolean("flipmute", box.isChecked());
				}
			}
		}
	}

	/**
	 * blockOnFlipEnabled starts from the stored "fliptodrop" value when the adapter is built, and
	 * afterwards follows each binding of the enable row.
	 */
	private static final class FlipDropAdapter extends AboutItems.SettingsListAdapter {
		private boolean blockOnFlipEnabled =
				AboutItems.SettingsStore.getInstance().getBoolean("fliptodrop");

		public FlipDropAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public void populateItems(SparseArray<AboutItems.SettingItem> items) {
			items.append(0, AboutItems.SettingItem.BLOCK_ON_FLIP_ENABLE);
			items.append(1, AboutItems.SettingItem.BLOCK_ON_FLIP_ALLPY_INITIALY);
			items.append(2, AboutItems.SettingItem.BLOCK_ON_FLIP_MUTE);
		}

		@Override
		public boolean isEnabled(int position) {
			AboutItems.SettingItem item = (AboutItems.SettingItem) getItem(position);
			switch (item) {
				case BLOCK_ON_FLIP_ENABLE:
					return true;
				default:
					return blockOnFlipEnabled;
			}
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			AboutItems.SettingItem item = (AboutItems.SettingItem) getItem(position);
			// build view
			if(v == null) {
				LayoutInflater inflater =
						(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(item.getLayoutResId(), parent, false);
			}

			TextView textView = (TextView) v.findViewById(R.id.left_text);
			textView.setText(item.getTitleResId());

			switch (item) {
				case BLOCK_ON_FLIP_ENABLE: {
					// Binding this row is the only place the cached flag is refreshed, and
					// isEnabled and the dependent rows use whatever value it holds at that moment.
					blockOnFlipEnabled =
							AboutItems.SettingsStore.getInstance().getBoolean("fliptodrop");
					((SwitchCompat) v.findViewById(R.id.right_switch_button))
							.setChecked(blockOnFlipEnabled);
					v.setEnabled(true);
					break;
				}
				case BLOCK_ON_FLIP_ALLPY_INITIALY:
					((Checkbox) v.findViewById(R.id.right_box))
							.setChecked(AboutItems.SettingsStore.getInstance().getBoolean("flipdropinitial"));
					// The row is drawn greyed out when flip-to-drop is off, but it still shows its
					// stored value.
					v.setEnabled(blockOnFlipEnabled);
					break;
				case BLOCK_ON_FLIP_MUTE:
					((Checkbox) v.findViewById(R.id.right_box))
							.setChecked(AboutItems.SettingsStore.getInstance().getBoolean("flipmute"));
					v.setEnabled(blockOnFlipEnabled);
					break;
			}

			return v;
		}

	}
}
