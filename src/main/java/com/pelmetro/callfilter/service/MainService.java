/*
 * Registers receivers at runtime for phone-state actions, incoming SMS, interruption-filter
 * changes and charger connect and disconnect. It keeps them for as long as the service lives.
 * isActive is true from the end of onCreate until onDestroy, and startIfNeeded uses it to avoid a
 * redundant startService. onDestroy clears the flags and unregisters whichever receivers were set.
 */
package com.pelmetro.callfilter.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.pelmetro.callfilter.receiver.CallReceiver;
import com.pelmetro.callfilter.receiver.ChargingStatusReceiver;
import com.pelmetro.callfilter.receiver.InterruptionFilterChangedReceiver;
import com.pelmetro.callfilter.receiver.SmsReceiver;
import com.pelmetro.callfilter.util.LogWriter;

public class MainService extends Service {

	/**
	 * True while the service runs with its receivers registered.
	 */
	public static boolean isActive = false;

	/**
	 * Starts the service unless it already runs.
	 */
	public static void startIfNeeded(Context context) {
		if (!isActive) {
			context.startService(new Intent(context, MainService.class));
		}
	}

	/**
	 * Lets the class be built as a plain object with a working Context. The system does not call
	 * onCreate on such an instance, so no receivers are registered.
	 */
	public MainService(Context context) {
		LogWriter.getInstance().writeLog("SKCF-MS", "ctor: Not running as service");
		// not running as service,  use attachBaseContext to setup context
		attachBaseContext(context);
	}

	public MainService() {
		LogWriter.getInstance().writeLog("SKCF-MS", "ctor: Start service mode");
	}

	private BroadcastReceiver receiver = null;
	private BroadcastReceiver smsReceiver = null;
	private BroadcastReceiver filterReceiver = null;
	private BroadcastReceiver chargingReceiver = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogWriter.getInstance().writeLog("SKCF-MS", "onCreate");
		IntentFilter filter = new IntentFilter();
		// The highest priority puts these receivers first when an ordered broadcast such as
		// SMS_RECEIVED is delivered.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("android.intent.action.PHONE_STATE");
		// Non-standard action names are listed alongside the standard PHONE_STATE, and all of them
		// go to the same CallReceiver.
		filter.addAction("android.intent.action.PHONE_STATE_2");
		filter.addAction("android.intent.action.PHONE_STATE2");
		filter.addAction("android.intent.action.DUAL_PHONE_STATE");
		filter.addAction("android.intent.action.PHONE_STATE_EXT");

		receiver = new CallReceiver();
		registerReceiver(receiver, filter);

		IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		smsFilter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new SmsReceiver();
		registerReceiver(smsReceiver, smsFilter);

		// The system sends the interruption-filter change to registered receivers only.
		filterReceiver = new InterruptionFilterChangedReceiver();
		registerReceiver(filterReceiver, new IntentFilter("android.app.action.INTERRUPTION_FILTER_CHANGED"));

		// Since Android 8 the charger broadcasts reach registered receivers only.
		IntentFilter chargingFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
		chargingFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		chargingReceiver = new ChargingStatusReceiver();
		registerReceiver(chargingReceiver, chargingFilter);
		// Set only after all four receivers are registered.
		isActive = true;
	}

	// deprecated callback, forwards to onStartCommand
	@Deprecated
	@SuppressLint("NewApi")
	@Override
	public void onStart(Intent intent, int startId) {
		// Forwards to onStartCommand with flags 0, so both entry points share one path.
		onStartCommand(intent, 0, startId);
	}

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY restarts can deliver a null intent, so the log line is guarded.
        if(intent != null) {
        	LogWriter.getInstance().writeLog("SKCF-MS", "onStartCommand: " + intent.getStringExtra(intent.getAction()));
        }
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and registers the receivers again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
        LogWriter.getInstance().writeLog("SKCF-MS", "onDestroy");
		// The receivers' flags are cleared together with isActive before the receivers are
		// unregistered.
		CallReceiver.dynamicRegisterEnabled = false;
		SmsReceiver.dynamicRegisterEnabled = false;
		isActive = false;
		// Each unregister is guarded so only receivers that were actually created are removed.
		if (receiver != null)
			unregisterReceiver(receiver);
		if (smsReceiver != null)
			unregisterReceiver(smsReceiver);
		if (filterReceiver != null)
			unregisterReceiver(filterReceiver);
		if (chargingReceiver != null)
			unregisterReceiver(chargingReceiver);
		super.onDestroy();
	}

}
