/*
 * Lets the user register NFC cards and choose the call-filter action each card triggers, which is
 * the mapping NFCDispatcherActivity reads. While this screen is in front, foreground dispatch
 * sends each scanned tag back to this activity. onNewIntent copies the scan's extras into the
 * current intent, and onResume turns them into an edit dialog for that card. Entries live in the
 * nfc preferences as the card's hex ID mapped to an action value, plus an ID_label key holding its
 * name, and the list is rebuilt from those keys on each resume.
 */
package com.pelmetro.callfilter.nfc;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentFilter.MalformedMimeTypeException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmetro.callfilter.ActivityTracker;
import com.pelmetro.callfilter.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class NFCSettingsActivity extends androidx.appcompat.app.AppCompatActivity {
	/**
	 * Built once in onCreate and passed to enableForegroundDispatch in onResume, so NDEF of any
	 * MIME type, tech and plain tag discoveries all reach this activity.
	 */
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilters;
	private String[][] techLists;

	NfcAdapter nfcAdapter = null;

	private ListView listView;
	private CheckBox disableCheckBox;
	/**
	 * actionLabels and actionValues are parallel arrays: the spinner shows a label and the stored
	 * value is the one at the same index, so both arrays must keep the same order and length.
	 */
	private String[] actionLabels;
	String[] actionValues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);

		disableCheckBox = new CheckBox(this);
		disableCheckBox.setText(R.string.nfc_disable);
		ComponentName cn = ComponentName.unflattenFromString(getPackageName() + "/.nfc.NFCDispatcherActivity2");
		int compstate = getPackageManager().getComponentEnabledSetting(cn);
		// The box shows as checked (NFC handling off) when the NFCDispatcherActivity2 component is
		// disabled or still in its default state; only an explicit enable unchecks it.
		disableCheckBox.setChecked(compstate == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || compstate == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
		disableCheckBox.setOnCheckedChangeListener(new DisableToggleListener(this));
		layout.addView(disableCheckBox, -1, -2);

		listView = new ListView(this);
		// A height of zero with weight 1 lets the list, or the scan prompt shown in its place when
		// it is empty, fill all the space below the checkbox.
		LayoutParams lp = new LayoutParams(-1, 0, 1);
		layout.addView(listView, lp);
		TextView tv = new TextView(this);
		tv.setText(R.string.nfc_scan);
		tv.setGravity(Gravity.CENTER);
		tv.setVisibility(View.GONE);
		listView.setEmptyView(tv);
		layout.addView(tv, lp);

		// SINGLE_TOP makes a scan made while this screen is on top arrive through onNewIntent
		// instead of stacking a new instance.
		pendingIntent = PendingIntent.getActivity(this, 3, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			// The wildcard type lets an NDEF message of any MIME type match.
			ndef.addDataType("*/*");
		} catch(MalformedMimeTypeException e) {
			throw new RuntimeException("fail", e);
		}
		intentFilters = new IntentFilter[] {
				ndef,
				new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
				new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
		};
		techLists = new String[][] { new String[] {
				android.nfc.tech.IsoDep.class.getName(), android.nfc.tech.NfcA.class.getName(), android.nfc.tech.NfcB.class.getName(),
				android.nfc.tech.NfcF.class.getName(), android.nfc.tech.NfcV.class.getName(), android.nfc.tech.Ndef.class.getName(),
				android.nfc.tech.NdefFormatable.class.getName(), android.nfc.tech.MifareClassic.class.getName(), android.nfc.tech.MifareUltralight.class.getName() } };

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		actionLabels = new String[] {
				getString(R.string.nfc_label_active_toggle),
				getString(R.string.nfc_label_active_disable),
				getString(R.string.nfc_label_active_enable),
				getString(R.string.nfc_label_blockall_home_toggle),
				getString(R.string.nfc_label_blockall_home_disable),
				getString(R.string.nfc_label_blockall_home_enable),
				getString(R.string.nfc_label_blockall_roam_toggle),
				getString(R.string.nfc_label_blockall_roam_disable),
				getString(R.string.nfc_label_blockall_roam_enable),
				getString(R.string.nfc_label_internet_update) };
		actionValues = new String[] {
				"active-toggle",
				"active-disable",
				"active-enable",
				"blockallnormal-toggle",
				"blockallnormal-disable",
				"blockallnormal-enable",
				"blockallroaming-toggle",
				"blockallroaming-disable",
				"blockallroaming-enable",
				"internetupdate" };

		listView.setOnItemClickListener(new EntryClickListener(this));
	}

	/**
	 * Builds a bit mask from the techs the tag reports: each known tech class name maps to one
	 * bit, and each one in the tag's list ORs its bit in. On API 17 and above, TechMaskRunnable
	 * runs on the map before the bits are summed. For example, a tag listing NfcA, Ndef and
	 * MifareUltralight gives 32 | 8 | 4 = 0x2C.
	 */
	private int getTechMask(Tag tag) {
		List<String> techlist = Arrays.asList(tag.getTechList());

		HashMap<String, Integer> techmap = new HashMap<String, Integer>();
		techmap.put(android.nfc.tech.IsoDep.class.getCanonicalName(), 1);
		techmap.put(android.nfc.tech.NfcA.class.getCanonicalName(), 32);
		techmap.put(android.nfc.tech.NfcB.class.getCanonicalName(), 64);
		techmap.put(android.nfc.tech.NfcF.class.getCanonicalName(), 128);
		techmap.put(android.nfc.tech.Ndef.class.getCanonicalName(), 8);
		techmap.put(android.nfc.tech.NdefFormatable.class.getCanonicalName(), 16);
		techmap.put(android.nfc.tech.MifareClassic.class.getCanonicalName(), 2);
		techmap.put(android.nfc.tech.MifareUltralight.class.getCanonicalName(), 4);
		techmap.put(android.nfc.tech.NfcV.class.getCanonicalName(), 512);

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
			new TechMaskRunnable(this, techmap).run();

		int result = 0;
		for(Map.Entry<String, Integer> e : techmap.entrySet())
			if(techlist.contains(e.getKey()))
				result |= e.getValue();

		return result;
	}

	/**
	 * Shows the add or edit dialog for one card. A card counts as new when it has no stored
	 * ID_label key, and then a default name is picked from its tech mask; otherwise the stored
	 * label and action are preloaded. The OK and Delete listeners receive the nfc preferences and
	 * the ID to save or remove the entry.
	 */
	void showEditDialog(String hex_id, final Tag tag) {
		// 5 dp of padding converted to pixels; px is then reused for a 60 dp label column width.
		int px = (int)(5 * getResources().getDisplayMetrics().density);

		LinearLayout edlayout = new LinearLayout(this);
		edlayout.setOrientation(LinearLayout.VERTICAL);
		edlayout.setPadding(px, px, px, px);
		px = (int)(60 * getResources().getDisplayMetrics().density);

		LinearLayout edrow = new LinearLayout(this);
		edrow.setOrientation(LinearLayout.HORIZONTAL);
		TextView edLabel = new TextView(this);
		edLabel.setText(R.string.nfc_edit_id);
		edrow.addView(edLabel, px, -2);
		TextView edIDText = new TextView(this);
		edIDText.setText(hex_id);
		edrow.addView(edIDText, new LinearLayout.LayoutParams(0, -2, 1.0f));
		edlayout.addView(edrow, -1, -2);

		edrow = new LinearLayout(this);
		edrow.setOrientation(LinearLayout.HORIZONTAL);
		edLabel = new TextView(this);
		edLabel.setText(R.string.nfc_edit_label);
		edrow.addView(edLabel, px, -2);
		final EditText edittext = new EditText(this);
		edrow.addView(edittext, new LinearLayout.LayoutParams(0, -2, 1.0f));
		edlayout.addView(edrow, -1, -2);

		edrow = new LinearLayout(this);
		edrow.setOrientation(LinearLayout.HORIZONTAL);
		edLabel = new TextView(this);
		edLabel.setText(R.string.nfc_edit_action);
		edrow.addView(edLabel, px, -2);
		final Spinner spinner = new Spinner(this);
		edrow.addView(spinner, new LinearLayout.LayoutParams(0, -2, 1.0f));
		edlayout.addView(edrow, -1, -2);

		SharedPreferences prefs = getSharedPreferences("nfc", MODE_PRIVATE);

		String default_label = prefs.getString(hex_id + "_label", null);
		String selected_action = prefs.getString(hex_id, "");
		final boolean isnew = default_label == null;

		if(isnew) {
			int techMask = getTechMask(tag);

			// VERY naive mapping of tech masks to common NFC card types.
			if(techMask == 0x2C) {
				default_label = getString(R.string.nfc_tech_szmetro);
			} else if(techMask == 0x80) {
				default_label = getString(R.string.nfc_tech_felica);
			} else if(techMask == 0x34) {
				default_label = getString(R.string.nfc_tech_mtr);
			} else if(techMask == 0x33) {
				default_label = getString(R.string.nfc_tech_sztong);
			} else if(techMask == 0x41) {
				default_label = getString(R.string.nfc_tech_nfcb);
			} else if((techMask & 0x2) != 0) {
				default_label = "MifareClassic";
			} else if((techMask & 0x4) != 0) {
				default_label = "MifareUltralight";
			} else if((techMask & 0x100) != 0) {
				default_label = getString(R.string.nfc_tech_barcode);
			} else if((techMask & 0x20) != 0) {
				default_label = "NFC-A (ISO14443-3A)";
			} else if((techMask & 0x40) != 0) {
				default_label = "NFC-B (ISO14443-3B)";
			} else if((techMask & 0x200) != 0) {
				default_label = "NFC-V (ISO15693)";
			} else {
				default_label = getString(R.string.nfc_tech_unknown);
			}
		}

		edittext.setText(default_label);

		spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, actionLabels));
		// A stored action that is not found in actionValues leaves the spinner where the adapter
		// put it; a card with no stored action starts on the first entry.
		if(selected_action.length() > 0) {
			int index = Arrays.asList(actionValues).indexOf(selected_action);
			if(index >= 0)
				spinner.setSelection(index);
		} else {
			spinner.setSelection(0);
		}

		final SharedPreferences preferences = prefs;
		final String hex_id_f = hex_id;

		AlertDialog.Builder wd = new AlertDialog.Builder(this)
		.setTitle(R.string.nfc_edit_title)
		.setView(edlayout)
		.setPositiveButton(android.R.string.ok, new EditOkListener(this, preferences, hex_id_f, spinner, edittext))
		.setNegativeButton(android.R.string.cancel, null);
		// Delete is offered only for cards that are already saved.
		if(!isnew)
			wd.setNeutralButton(R.string.wla_delete, new EditDeleteListener(this, preferences, hex_id_f));
		wd.show();
	}

	/**
	 * Treats every nfc preference key that has no underscore and is not the disable flag as a card
	 * ID. Each row string joins the ID, its label and the label for its action with tabs, for
	 * example "041a", the saved name and the label at the action value's index, for EntryAdapter
	 * to display.
	 */
	final void refreshList() {
		SharedPreferences prefs = getSharedPreferences("nfc", MODE_PRIVATE);
		Map<String, ?> map = prefs.getAll();

		ArrayList<String> vals = new ArrayList<String>();
		for(Map.Entry<String, ?> entry : map.entrySet()) {
			if(!entry.getKey().contains("_") && !entry.getKey().equals("disable"))
				vals.add(entry.getKey() + "\t" + prefs.getString(entry.getKey() + "_label", "") + "\t" + actionLabels[Arrays.asList(actionValues).indexOf(entry.getValue())]);
		}

		EntryAdapter adapter = new EntryAdapter(this, this, vals);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.i("SKCF-NFCSA", "onPause");

		if(nfcAdapter != null) {
			// Foreground dispatch is turned off whenever the activity leaves the foreground and
			// turned back on in onResume.
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i("SKCF-NFCSA", "onResume");

		if(nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
		}

		// Rebuilt on every resume, so the list reflects the current nfc preferences each time the
		// screen returns.
		refreshList();

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			if(extras.containsKey(NfcAdapter.EXTRA_ID)) {
				byte[] cardId = extras.getByteArray(NfcAdapter.EXTRA_ID);
				StringBuilder hexstring = new StringBuilder();
				// Uses the same hex encoding as NFCDispatcherActivity, so the key saved here is
				// the one the dispatcher looks up.
				for(byte b : cardId)
					hexstring.append(String.format("%02x", Integer.valueOf(b)));
				String hex_id = hexstring.toString();

				Tag tag = extras.getParcelable(NfcAdapter.EXTRA_TAG);

				// Clearing the extras makes the dialog open once per scan instead of again on
				// every later resume.
				getIntent().replaceExtras((Bundle) null);

				showEditDialog(hex_id, tag);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if(intent.getExtras() != null) {
			// Extras are merged into the activity's current intent instead of replacing it; the
			// onResume that follows reads the card ID from there.
			getIntent().putExtras(intent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// ActivityTracker is notified on start and again on stop, so the two calls come in
		// matching pairs.
		ActivityTracker.activityStarted(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		ActivityTracker.activityStopped(this);
	}
}
