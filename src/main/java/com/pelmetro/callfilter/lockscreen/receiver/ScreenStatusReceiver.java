package com.pelmetro.callfilter.lockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmetro.callfilter.lockscreen.activity.LockScreenMainActivity;

/**
 * Registered by BatteryStatusService while the phone charges: when the screen goes off, the
 * charging lock screen is put in front so it is there when the screen comes on again.
 */
public class ScreenStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent and any other action are ignored.
        if (intent != null && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            Intent lockScreen = new Intent(context, LockScreenMainActivity.class);
            // Tells the lock screen that the screen went off.
            lockScreen.putExtra("extraScreenOff", true);
            // NEW_TASK is required to start an activity from a receiver; with SINGLE_TOP, a lock
            // screen already on top gets the intent again instead of a second copy.
            lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(lockScreen);
        }
    }
}
