/*
 * Settings screen for push messages: it checks device support, shows the registration state and
 * binds checkboxes for the master switch and the pm, dm, iu, hl and test message types. Values
 * load from the SKCallFilter preferences in onCreate and are written back in onPause;
 * GCMIntentService reads the same keys when messages arrive. Turning on both GCM and iu clears
 * autodl_enabled and asks UpdateScheduler to schedule an update.
 */
package com.pelmetro.callfilter.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.UpdateScheduler;

public class GCMSettingsActivity extends Activity {
	
	private final BroadcastReceiver displayReceiver = new DisplayMessageReceiver(this);
	AsyncTask<Void, Void, Void> backgroundTask;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gcmsettings);
		try {
			// Throws when the device has no GCM support
			com.google.android.gcm.a_2.a(this);
		} catch(java.lang.UnsupportedOperationException gcmexception) {
			// On the unsupported path, the stored enablegcm flag is cleared and a non-cancelable
			// alert is shown; the setup below still runs.
			SharedPreferences pref = getSharedPreferences("SKCallFilter", 0);
			pref.edit().putBoolean( "enablegcm", false ).commit();
	        new AlertDialog.Builder(this)
	        .setTitle( "Error" )
	        .setMessage("This device does not support GCM")
			.setIcon(android.R.drawable.ic_dialog_alert)
	        .setCancelable(false)
	        .setPositiveButton(android.R.string.ok, new ExitOnOkListener(this)).show();
		}         
		com.google.android.gcm.a_2.b( this );
		((CheckBox)findViewById(R.id.gcm_enable)).setChecked(com.google.android.gcm.a_2.h(this));
		((TextView)findViewById(R.id.gcm_status)).setText(((CheckBox)findViewById(R.id.gcm_enable)).isChecked() && com.google.android.gcm.a_2.i(this)
				? R.string.gcm_registered : R.string.gcm_unregistered);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(displayReceiver, new IntentFilter("com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));
        
        ((CheckBox)findViewById(R.id.gcm_enable)).setOnCheckedChangeListener( 
        		new RegistrationToggleListener( this ) );
        
        // These defaults match the ones GCMIntentService uses: true for each message type and
        // false for test messages. No checkbox here writes gcm_enableom.
        SharedPreferences pref = getSharedPreferences("SKCallFilter", Context.MODE_PRIVATE);
        ((CheckBox)findViewById(R.id.gcm_pm)).setChecked(pref.getBoolean("gcm_enablepm", true));
        ((CheckBox)findViewById(R.id.gcm_dm)).setChecked(pref.getBoolean("gcm_enabledm", true));
        ((CheckBox)findViewById(R.id.gcm_iu)).setChecked(pref.getBoolean("gcm_enableiu", true));
        ((CheckBox)findViewById(R.id.gcm_hl)).setChecked(pref.getBoolean("gcm_enablehl", true));
        ((CheckBox)findViewById(R.id.gcm_test)).setChecked(pref.getBoolean("gcm_enabletest", false));
    }
    
    @Override
    protected void onDestroy() {
        try {
        	// Failures while unregistering are ignored, so super.onDestroy always runs.
        	unregisterReceiver( displayReceiver );
        	com.google.android.gcm.a_2.d(this);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	SharedPreferences.Editor edit = getSharedPreferences("SKCallFilter", Context.MODE_PRIVATE).edit();
    	boolean enabled = ((CheckBox)findViewById(R.id.gcm_enable)).isChecked();
    	edit.putBoolean("enablegcm", enabled);
    	edit.putBoolean("gcm_enablepm", ((CheckBox)findViewById(R.id.gcm_pm)).isChecked());
    	edit.putBoolean("gcm_enabledm", ((CheckBox)findViewById(R.id.gcm_dm)).isChecked());
    	boolean iuEnabled = ((CheckBox)findViewById(R.id.gcm_iu)).isChecked();
    	edit.putBoolean("gcm_enableiu", iuEnabled);
    	edit.putBoolean("gcm_enablehl", ((CheckBox)findViewById(R.id.gcm_hl)).isChecked());
    	edit.putBoolean("gcm_enabletest", ((CheckBox)findViewById(R.id.gcm_test)).isChecked());
    	// gcm_shown is written as true on every pause.
    	edit.putBoolean("gcm_shown", true);
    	if (enabled && iuEnabled) edit.putBoolean("autodl_enabled", false);
    	
    	edit.commit();
    	
    	// The preferences are committed before UpdateScheduler is called, and only when both the
    	// master switch and iu are checked.
    	if (enabled && iuEnabled)
    		UpdateScheduler.scheduleUpdate(this, true, false);
    	super.onPause();
    }
}
