/*
 * Shows two settings rows for the private-number setting. The first opens a schedule dialog and
 * shows the current choice as a label, and the second is a checkbox saved under "allowempty2". The
 * second row is enabled only while the int setting "blockprivate" is not zero. Making a choice in
 * the dialog rebinds the list, so the label and that enabled state are read again.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.dialog.PrivateNumberScheduleDialog;
import app.dialog.RadioListDialog;
import app.list.AppSettings;
import app.list.ItemListAdapter;
import app.list.MenuItem2;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.view.widget.Checkbox;

public class PrivateNumberFragment extends Fragment implements SingleFragmentActivity.ActionBarConfig, AdapterView.OnItemClickListener {

	/**
	 * Kept so the dialog's selection callback can rebind the list.
	 */
	public ListView listView = null;

	@Override
	public int getTitleRes2() {
		return MenuItem2.BLOCK_PRIVATE_NUMBER.getTitleRes();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_container_with_listview, container, false);
		listView = (ListView)root.findViewById(R.id.listview);
		listView.setAdapter(new PrivateNumberAdapter(getActivity()));
		listView.setOnItemClickListener(this);
		return root;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MenuItem2 item = (MenuItem2)parent.getItemAtPosition(position);
		switch (item){
			case ENABLE_BLOCK_PRIVATE_NUMBER:
				PrivateNumberScheduleDialog dialog = new PrivateNumberScheduleDialog(getActivity());
				dialog.setTitle(MenuItem2.ENABLE_BLOCK_PRIVATE_NUMBER.getTitleRes());
				dialog.setSelectionListener(new RadioListDialog.SelectionListener() {
					@Override
					public void onSelected(int index) {
						// Checks both the list and its adapter before rebinding; the rebind
						// re-reads the label text and the second row's enabled state.
						if (listView != null) {
							BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
				dialog.show();
				break;
			case ALLOW_SECOND_PRIVATE_NUMBER:
				Checkbox checkbox = (Checkbox)view.findViewById(R.id.right_box);
				// The click toggles the visible box first, then saves whatever state it ends in.
				checkbox.toggle();
				AppSettings.getInstance().putBoolean2("allowempty2", checkbox.isChecked());
				break;
		}
	}

	@Override
	public boolean isHomeAsUpEnabled() {
		return true;
	}

	public static final class PrivateNumberAdapter extends ItemListAdapter{

		public PrivateNumberAdapter(Context context) {
			super(context);
		}

		@Override
		public void loadItems(SparseArray<MenuItem2> entries) {
			// Keys 0 and 1 fix the row order.
			entries.append(0, MenuItem2.ENABLE_BLOCK_PRIVATE_NUMBER);
			entries.append(1, MenuItem2.ALLOW_SECOND_PRIVATE_NUMBER);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuItem2 item = (MenuItem2) getItem(position);
			if (convertView == null){
				convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(item.getLayoutRes(), parent, false);
			}
			((TextView)convertView.findViewById(R.id.left_text)).setText(item.getTitleRes());
			switch (item){
				case ENABLE_BLOCK_PRIVATE_NUMBER:
					TextView labelView = (TextView)convertView.findViewById(R.id.right_text);
					// The null checks let a row layout that lacks this view still bind.
					if (labelView != null) {
						labelView.setText(AppSettings.getInstance().getBlockPrivateLabel());
					}
					break;
				case ALLOW_SECOND_PRIVATE_NUMBER:
					Checkbox checkbox = (Checkbox)convertView.findViewById(R.id.right_box);
					if (checkbox != null){
						checkbox.setChecked(AppSettings.getInstance().getBool("allowempty2"));
					}
					// Applies the same rule as isEnabled to the row view, so the row also shows as
					// disabled.
					if (isEnabled(position)){
						convertView.setEnabled(true);
					}
					else{
						convertView.setEnabled(false);
					}
					break;
			}
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			MenuItem2 item = (MenuItem2)getItem(position);
			if (item == MenuItem2.ALLOW_SECOND_PRIVATE_NUMBER) {
				// Example: with "blockprivate" at 0 the checkbox row is disabled, and any other
				// value enables it; every other row uses the base adapter's rule.
				return AppSettings.getInstance().getInt("blockprivate") != 0;
			}
			return super.isEnabled(position);
		}
	}
}
