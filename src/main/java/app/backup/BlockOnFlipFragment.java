/*
 * Shows a three-row settings list for flip-to-block: an enable switch and two checkboxes whose
 * rows are usable only while the switch is on. Tapping a row toggles its widget and writes the new
 * value to AppSettings under "fliptodrop", "flipdropinitial" or "flipmute", and the adapter reads
 * those same keys when it binds rows. Turning mute on can first go through a quiet-mode permission
 * request, and in that case the toggle happens later in the granted callback.
 */
package app.backup;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.compat.QuietModePermissionHelper;
import app.compat.ZenModeHelper;
import app.list.AppSettings;
import app.list.ItemListAdapter;
import app.list.MenuItem2;
import app.permission.PermissionResultCallback;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.view.widget.Checkbox;
import com.pelmetro.callfilter.view.widget.SwitchCompat;

public class BlockOnFlipFragment extends Fragment implements SingleFragmentActivity.ActionBarConfig, AdapterView.OnItemClickListener {
	/**
	 * Kept so click handling can reach the adapter and refresh it.
	 */
	public ListView listView = null;

	@Override
	public int getTitleRes2() {
		return MenuItem2.BLOCK_ON_FLIP.getTitleRes();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_container_with_listview, container, false);
		listView = (ListView) root.findViewById(R.id.listview);
		listView.setAdapter(new BlockOnFlipAdapter(getActivity()));
		listView.setOnItemClickListener(this);
		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MenuItem2 item = (MenuItem2) parent.getItemAtPosition(position);
		switch (item) {
			case BLOCK_ON_FLIP_ENABLE:
				SwitchCompat enable = (SwitchCompat) view.findViewById(R.id.right_switch_button);
				enable.toggle();
				AppSettings.getInstance().putBoolean2("fliptodrop", enable.isChecked());
				((BlockOnFlipAdapter) listView.getAdapter()).notifyDataSetChanged();
				break;
			case BLOCK_ON_FLIP_ALLPY_INITIALY:
				Checkbox applyInitial = (Checkbox) view.findViewById(R.id.right_box);
				applyInitial.toggle();
				AppSettings.getInstance().putBoolean2("flipdropinitial", applyInitial.isChecked());
				break;
			case BLOCK_ON_FLIP_MUTE:
				final Checkbox checkbox = (Checkbox) view.findViewById(R.id.right_box);
				// Granted path: adds the zen rule, then flips the box and saves its state, as the
				// direct path below does.
				PermissionResultCallback callback = new PermissionResultCallback() {
					@Override
					public void onGranted() {
						ZenModeHelper.addZenRule(getContext());
						if (checkbox != null) {
							checkbox.toggle();
							AppSettings.getInstance().putBoolean2("flipmute", checkbox.isChecked());
						}
					}

					@Override
					public void onDenied() {

					}
				};
				// Permission is asked only when turning mute on; if the request call returns true
				// the toggle is left to onGranted, and if it returns false, or the box is already
				// checked, the box flips right away.
				if (!checkbox.isChecked() && new QuietModePermissionHelper().requestQuietModePermission(getContext(), callback)) {
					return;
				}

				checkbox.toggle();
				AppSettings.getInstance().putBoolean2("flipmute", checkbox.isChecked());
				break;
		}
	}

	@Override
	public boolean isHomeAsUpEnabled() {
		return true;
	}

	public static final class BlockOnFlipAdapter extends ItemListAdapter {
		/**
		 * Mirrors "fliptodrop"; isEnabled and the rows after the switch read it, so it is loaded
		 * here before any row is bound.
		 */
		public boolean flipToDrop;

		public BlockOnFlipAdapter(Context context) {
			super(context);
			flipToDrop = AppSettings.getInstance().getBool("fliptodrop");
		}

		@Override
		public void loadItems(SparseArray<MenuItem2> entries) {
			// Keys 0 to 2 fix the row order, with the switch first.
			entries.append(0, MenuItem2.BLOCK_ON_FLIP_ENABLE);
			entries.append(1, MenuItem2.BLOCK_ON_FLIP_ALLPY_INITIALY);
			entries.append(2, MenuItem2.BLOCK_ON_FLIP_MUTE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuItem2 item = (MenuItem2) getItem(position);
			if (convertView == null) {
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(item.getLayoutRes(), parent, false);
			}
			((TextView) convertView.findViewById(R.id.left_text)).setText(item.getTitleRes());

			switch (item) {
				case BLOCK_ON_FLIP_ENABLE:
					// Refreshes the cached flag from settings; the rows at positions 1 and 2 then
					// use it for their enabled state.
					flipToDrop = AppSettings.getInstance().getBool("fliptodrop");
					SwitchCompat enable = (SwitchCompat) convertView.findViewById(R.id.right_switch_button);
					enable.setChecked(flipToDrop);
					convertView.setEnabled(true);
					break;
				case BLOCK_ON_FLIP_ALLPY_INITIALY:
					Checkbox applyInitial = (Checkbox) convertView.findViewById(R.id.right_box);
					applyInitial.setChecked(AppSettings.getInstance().getBool("flipdropinitial"));
					convertView.setEnabled(flipToDrop);
					break;
				case BLOCK_ON_FLIP_MUTE:
					Checkbox mute = (Checkbox) convertView.findViewById(R.id.right_box);
					mute.setChecked(AppSettings.getInstance().getBool("flipmute"));
					convertView.setEnabled(flipToDrop);
					break;
			}
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			MenuItem2 item = (MenuItem2) getItem(position);
			switch (item) {
				case BLOCK_ON_FLIP_ENABLE:
					return true;
				default:
					// Every row except the switch is clickable only while flip-to-block is on.
					return flipToDrop;
			}
		}
	}

}
