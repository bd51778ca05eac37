package com.pelmetro.callfilter.nfc;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;

/**
 * The "disable" check box of the card list: checked turns the NFCDispatcherActivity2 component off
 * (the state the box is read from) and sets the "disable" flag of the "nfc" prefs that the
 * dispatcher reads; unchecked turns both back on.
 */
public class DisableToggleListener implements CompoundButton.OnCheckedChangeListener {
	private final NFCSettingsActivity activity;

	public DisableToggleListener(NFCSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The leading dot makes the class name relative to the package:
		// "<pkg>/.nfc.NFCDispatcherActivity2" names <pkg>.nfc.NFCDispatcherActivity2.
		ComponentName cn = ComponentName.unflattenFromString(activity.getPackageName() + "/.nfc.NFCDispatcherActivity2");
		// DONT_KILL_APP keeps this settings screen running while the component changes.
		activity.getPackageManager().setComponentEnabledSetting(cn,
				isChecked ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
		// commit writes at once, so the dispatcher reads the new flag right away.
		activity.getSharedPreferences("nfc", NFCSettingsActivity.MODE_PRIVATE).edit()
				.putBoolean("disable", isChecked)
				.commit();
	}
}
