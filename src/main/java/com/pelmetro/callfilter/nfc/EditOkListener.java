package com.pelmetro.callfilter.nfc;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * OK in the card editor: stores the chosen action under the card ID and the label under
 * "<id>_label" in the "nfc" prefs, then redraws the list.
 */
public class EditOkListener implements DialogInterface.OnClickListener {
	private final NFCSettingsActivity activity;
	private final SharedPreferences preferences;
	private final String hexId;
	private final Spinner spinner;
	private final EditText edittext;

	public EditOkListener(NFCSettingsActivity activity, SharedPreferences preferences, String hexId, Spinner spinner, EditText edittext) {
		this.activity = activity;
		this.preferences = preferences;
		this.hexId = hexId;
		this.spinner = spinner;
		this.edittext = edittext;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The spinner shows actionLabels, whose positions match actionValues.
		String action = activity.actionValues[spinner.getSelectedItemPosition()];
		// commit finishes before refreshList reads the prefs. An empty label is stored as is, and
		// the list then shows the ID.
		preferences.edit()
				.putString(hexId, action)
				.putString(hexId + "_label", edittext.getText().toString())
				.commit();
		activity.refreshList();
	}
}
