package com.pelmetro.callfilter.nfc;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Delete in the card editor: removes the card's action and label from the "nfc" prefs, then
 * redraws the list.
 */
public class EditDeleteListener implements DialogInterface.OnClickListener {
	private final NFCSettingsActivity activity;
	private final SharedPreferences preferences;
	private final String hexId;

	public EditDeleteListener(NFCSettingsActivity activity, SharedPreferences preferences, String hexId) {
		this.activity = activity;
		this.preferences = preferences;
		this.hexId = hexId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Both keys are removed in one commit, and removing a key that is not there is harmless.
		// The write finishes before refreshList reads the prefs.
		preferences.edit()
				.remove(hexId)
				.remove(hexId + "_label")
				.commit();
		activity.refreshList();
	}
}
