package com.pelmetro.callfilter;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.pelmetro.utils.DebugLogger;

public class MainService extends Service {

	/**
	 * Lets code use this class as a plain Context without the system starting it. The given
	 * context is attached as the base.
	 */
	public MainService(Context context) {
		GcmRegistry.log("SKCF-MS", "ctor: Not running as service");
		// not running as service,  use attachBaseContext to setup context
		attachBaseContext(context);
	}

	public MainService() {
		GcmRegistry.log("SKCF-MS", "ctor: Start service mode");
	}

	private BroadcastReceiver receiver = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		GcmRegistry.log("SKCF-MS", "onCreate");
		DebugLogger.getInstance(this).log("SKCF-MS", "onCreate");
		IntentFilter filter = new IntentFilter();
		// Top priority on several vendor variants of the phone-state action, so dual-SIM devices
		// are covered.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction("android.intent.action.PHONE_STATE_2");
		filter.addAction("android.intent.action.PHONE_STATE2");
		filter.addAction("android.intent.action.DUAL_PHONE_STATE");
		filter.addAction("android.intent.action.PHONE_STATE_EXT");

		receiver = new BroadcastReceivers();
		registerReceiver(receiver, filter);
	}

	// deprecated callback, forwards to onStartCommand
	@Deprecated
	@SuppressLint("NewApi")
	@Override
	public void onStart(Intent intent, int startId) {
		onStartCommand(intent, 0, startId);
	}

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
        	GcmRegistry.log("SKCF-MS", "onStartCommand: " + intent.getStringExtra(intent.getAction()));
        }
		new ServiceHelper(this).handle(intent);
		// Sticky, so the system restarts the service after killing it, with a null intent. The
		// null check above allows for that.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
        GcmRegistry.log("SKCF-MS", "onDestroy");
        DebugLogger.getInstance(this).log("SKCF-MS", "onDestroy");
		// Clears the flag so receivers from the manifest take over dispatch once this receiver is
		// gone.
		BroadcastReceivers.dynamicRegisterEnabled = false;
		if (receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}

}
