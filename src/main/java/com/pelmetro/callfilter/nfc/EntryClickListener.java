package com.pelmetro.callfilter.nfc;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a registered card opens its editor. Rows are "id\tlabel\tactionLabel"; the card is known
 * (it has a label), so the editor needs no tag.
 */
public class EntryClickListener implements AdapterView.OnItemClickListener {
	private final NFCSettingsActivity activity;

	public EntryClickListener(NFCSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String row = (String) parent.getItemAtPosition(position);
		// The first field is the card ID.
		String hexId = row.split("\t", -1)[0];
		// A null tag means the card is edited without reading a tag.
		activity.showEditDialog(hexId, null);
	}
}
