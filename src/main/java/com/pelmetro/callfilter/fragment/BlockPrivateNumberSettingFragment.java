/*
 * Shows a two-row settings list for blocking private numbers and writes the user's choices to the
 * shared SettingsStore. The first row opens a choice dialog, and the chosen option index is stored
 * under "blockprivate". The second row toggles a checkbox whose state is stored under
 * "allowempty2". The adapter reads the same store, so after the dialog stores a value the fragment
 * tells the adapter to redraw. That refreshes the first row's summary and enables the second row
 * only while "blockprivate" is non-zero.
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
import com.pelmetro.callfilter.dialog.ChoiceDialog;
import com.pelmetro.callfilter.dialog.MessageDialog;
import com.pelmetro.callfilter.view.widget.Checkbox;
import com.pelmetro.callfilter.widget.AboutItems;

public class BlockPrivateNumberSettingFragment extends Fragment implements AdapterView.OnItemClickListener, SingleFragmentActivity.FragmentSpec {
	/**
	 * Kept so the dialog callback, which runs after the click handler has returned, can reach the
	 * adapter; it stays null until onCreateView runs.
	 */
	private ListView listView = null;
	
	public BlockPrivateNumberSettingFragment() {}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		final View contentView = inflater.inflate( R.layout.fragment_container_with_listview, container, false );
		this.listView = (ListView) contentView.findViewById( R.id.listview );
		this.listView.setAdapter( new SettingItemAdapter( getActivity() ) );
		this.listView.setOnItemClickListener( this );
		return contentView;
	}
	
	@Override
	public int getTitleResId() {
		return AboutItems.SettingItem.BLOCK_PRIVATE_NUMBER.getTitleRes();
	}
	
	@Override
	public boolean isActionBarEnabled() {
		return true;
	}
	
	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		final AboutItems.SettingItem item = (AboutItems.SettingItem) parent.getItemAtPosition( position );
		switch( item ) {
			case ENABLE_BLOCK_PRIVATE_NUMBER:
				final MessageDialog msgDialog = new MessageDialog( getActivity() );
				msgDialog.setTitleRes(item.getTitleRes());
				msgDialog.setOnOptionSelectedListener(new ChoiceDialog.OnOptionSelectedListener() {
					@Override
					public void onOptionSelected( int which ) {
						// The stored value is the dialog's option index. The adapter treats zero
						// as off for the second row, so picking option 0 disables that row on the
						// next redraw.
						AboutItems.SettingsStore.getInstance().putInt( "blockprivate", which );
						if( BlockPrivateNumberSettingFragment.this.listView != null ) {
							final BaseAdapter adapter = (BaseAdapter) BlockPrivateNumberSettingFragment.this.listView.getAdapter();
							if( adapter != null ) adapter.notifyDataSetChanged();
						}
					}
				});
				msgDialog.showDialog();
				break;
			case ALLOW_SECOND_PRIVATE_NUMBER:
				// Toggles the checkbox in the clicked row first and then stores its new state, so
				// the view and the stored flag agree without a redraw. ListView sends no clicks to
				// rows the adapter reports as disabled, so this runs only while "blockprivate" is
				// non-zero.
				final Checkbox checkBox = (Checkbox) view.findViewById( R.id.right_box );
				checkBox.toggle();
				AboutItems.SettingsStore.getInstance().putBoolean("allowempty2", checkBox.isChecked() );
				break;
		}
	}
	
	private static final class SettingItemAdapter extends AboutItems.SettingsListAdapter {
		public SettingItemAdapter( Context context ) {
			super( context );
		}
		
		@Override
		public boolean isEnabled( int position ) {
			final AboutItems.SettingItem item = (AboutItems.SettingItem) getItem( position );
			if( item == AboutItems.SettingItem.ALLOW_SECOND_PRIVATE_NUMBER ) {
				return AboutItems.SettingsStore.getInstance().getInt( "blockprivate" ) != 0;
			}
			return super.isEnabled( position );
		}
		
		@Override
		public void populateItems( SparseArray<AboutItems.SettingItem> outItems ) {
			// Keys 0 and 1 fix the row order: the block option comes first and the second-number
			// option sits below it.
			outItems.append( 0, AboutItems.SettingItem.ENABLE_BLOCK_PRIVATE_NUMBER );
			outItems.append( 1, AboutItems.SettingItem.ALLOW_SECOND_PRIVATE_NUMBER );
		}
		
		@Override
		public View getView( int position, View reusingView, ViewGroup parent ) {
			final AboutItems.SettingItem item = (AboutItems.SettingItem) getItem( position );
			View itemView = reusingView;
			if( itemView == null ) {
				final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				// A new row is inflated only when there is no recycled view, and a recycled view
				// is rebound below. The null checks skip a layout that lacks right_text or
				// right_box.
				itemView = inflater.inflate( item.getLayoutRes(), parent, false );
			}
			final TextView leftText = (TextView) itemView.findViewById( R.id.left_text );
			leftText.setText( item.getTitleRes() );
			switch( item ) {
			case ENABLE_BLOCK_PRIVATE_NUMBER:
				final TextView rightText = (TextView) itemView.findViewById( R.id.right_text );
				if( rightText != null ) rightText.setText( AboutItems.SettingsStore.getInstance().getBlockPrivateNumberSummary() );
				break;
			case ALLOW_SECOND_PRIVATE_NUMBER:
				final Checkbox checkBox = (Checkbox) itemView.findViewById( R.id.right_box );
				if( checkBox != null ) {
					checkBox.setChecked( AboutItems.SettingsStore.getInstance().getBoolean("allowempty2") );
				}
				if( isEnabled( position ) ) {
					itemView.setEnabled( true );
				} else {
					itemView.setEnabled( false );
				}
				break;
			}
			return itemView;
		}
	}
}
