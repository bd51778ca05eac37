/*
 * Maps a scanned NFC card to a stored call-filter action, applies it, then closes at once without
 * showing a screen. The card's ID is turned into a hex string and looked up in the nfc
 * preferences. An unknown card opens NFCSettingsActivity so the user can register it. A known card
 * either flips or sets a flag in the main preferences, or starts the internet update screen, and
 * the result is reported in a toast.
 */
package com.pelmetro.callfilter.nfc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.SettingsActivity;
import com.pelmetro.callfilter.SettingsActivity4;

public class NFCDispatcherActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Two switches can silence the dispatcher: disablenfc in the SKCallFilter preferences and
		// disable in the nfc preferences; if either is true nothing runs and the activity just
		// finishes.
		SharedPreferences prefs = getSharedPreferences("SKCallFilter", MODE_PRIVATE);
		if(!prefs.getBoolean("disablenfc", false)) {
			Intent i = this.getIntent();
			prefs = getSharedPreferences("nfc", MODE_PRIVATE);
			if(!prefs.getBoolean("disable", false)) {
				if(i.hasExtra(NfcAdapter.EXTRA_ID)) {
					// Each ID byte becomes two lowercase hex digits, so the bytes 0x04, 0x1a give
					// "041a"; that string is the key under which the card's action is stored.
					byte[] cardId = i.getByteArrayExtra(NfcAdapter.EXTRA_ID);
					StringBuilder hexstring = new StringBuilder();
					for(byte b : cardId)
						hexstring.append(String.format("%02x", Integer.valueOf(b)));
					String hex_id = hexstring.toString();

					Log.i("SKCF-NFCDA", "NFC Card ID: " + hex_id);

					// An empty value means no action is stored for this card.
					String action = prefs.getString(hex_id, "");
					if(action.length() == 0) {
						Intent ni = new Intent(this, NFCSettingsActivity.class);		// Unregistered card. Open the preference activity for add/remove/modify
						ni.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Forwarding the original extras hands the card ID and tag to the settings
						// screen, which reads them in onResume to open its edit dialog.
						ni.putExtras(i);
						startActivity(ni);
					} else {
						Editor edit = null;
						String toastMsg = null;
						// From here prefs points at the main preferences, because every action
						// reads or writes a call-filter setting there.
						prefs = getSharedPreferences("SKCallFilter", MODE_PRIVATE);
						// Action values take the form prefix-suffix: -enable and -disable set the
						// flag outright, and any other suffix, such as -toggle, inverts its
						// current value.
						if(action.startsWith("active-")) {
							boolean enable;
							if(action.endsWith("-enable")) {
								enable = true;
							} else if(action.endsWith("-disable")) {
								enable = false;
							} else {
								enable = !prefs.getBoolean("enable", false);
							}

							edit = prefs.edit();
							edit.putBoolean("enable", enable);

							toastMsg = getString(R.string.nfc_action_active, getString(enable ? R.string.nfc_action_enabled : R.string.nfc_action_disabled));
						} else if(action.startsWith("blockall")) {
							// Both blockallroam and blockallroaming values start with blockallroam
							// and so write the blockallroam key; any other blockall value writes
							// blockallnormal.
							String pref = action.startsWith("blockallroam") ? "blockallroam" : "blockallnormal";

							boolean enable;
							if(action.endsWith("-enable")) {
								enable = true;
							} else if(action.endsWith("-disable")) {
								enable = false;
							} else {
								enable = !prefs.getBoolean(pref, false);
							}

							edit = prefs.edit();
							edit.putBoolean(pref, enable);

							toastMsg = getString(R.string.nfc_action_blockall, getString(pref.equals("blockallroam") ? R.string.nfc_action_roam : R.string.nfc_action_home),
									getString(enable ? R.string.nfc_action_enabled : R.string.nfc_action_disabled));
						} else if(action.equals("internetupdate")) {
							// While the updating flag is set, no update screen starts and no toast
							// is shown.
							if(!prefs.getBoolean("updating", false)) {
								Intent activity = new Intent(this, (android.os.Build.VERSION.SDK_INT >= 11) ? SettingsActivity4.class : SettingsActivity.class);
								activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.putExtra("update", 2);
								activity.putExtra("skipselection", true);
								startActivity(activity);

								toastMsg = getString(R.string.nfc_label_internet_update);
							}
						} else {
							Log.e("SKCF-NFCDA", "Unknown action: " + action);
							toastMsg = "Unknown action: " + action;
						}

						// Only the two flag branches create an editor, so nothing is committed for
						// the update or unknown cases.
						if(edit != null)
							edit.commit();

						if(toastMsg != null)
							Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
					}
				} else {
					Log.w("SKCF-NFCDA", "Unable to retrieve NFC Card ID!");
				}
			}
		}
		// Reached on every path, so the activity closes right after handling the scan.
		finish();
	}
}
