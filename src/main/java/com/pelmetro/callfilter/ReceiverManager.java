package com.pelmetro.callfilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receivers registered at run time (since Android 8 the system sends many broadcasts only to
 * those), kept in named groups so that a feature can take down all of its receivers at once, e.g.
 * "ChargingScreenReceivers" when the charging screen is switched off.
 */
public class ReceiverManager {

    private static final class Registration {
        final Context context;
        final BroadcastReceiver receiver;

        Registration(Context context, BroadcastReceiver receiver) {
            this.context = context;
            this.receiver = receiver;
        }
    }

    /**
     * Guarded by the class lock that register and unregister hold.
     */
    private static final Map<String, List<Registration>> groups = new HashMap<String, List<Registration>>();

    /**
     * Registers receiver with the application context and files it under group.
     */
    public static synchronized void register(String group, Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The application context keeps the registration apart from any activity's lifetime.
        // unregister must use this same context.
        Context appContext = context.getApplicationContext();
        appContext.registerReceiver(receiver, filter);
        List<Registration> list = groups.get(group);
        if (list == null) {
            list = new ArrayList<Registration>();
            groups.put(group, list);
        }
        // Registering a receiver twice adds two entries; the second unregister of it is caught
        // below.
        list.add(new Registration(appContext, receiver));
    }

    /**
     * Unregisters every receiver of group; a group with none registered is left as it is.
     */
    public static synchronized void unregister(String group) {
        // Removed first, so a second unregister of the same group returns at once.
        List<Registration> list = groups.remove(group);
        if (list == null) {
            return;
        }
        for (Registration registration : list) {
            try {
                registration.context.unregisterReceiver(registration.receiver);
            } catch (IllegalArgumentException e) {
                // already unregistered elsewhere
            }
        }
    }
}
