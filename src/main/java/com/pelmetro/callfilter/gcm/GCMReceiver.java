/*
 * Subclasses GCMBroadcastReceiver and overrides a to return GCMIntentService's fully qualified
 * class name.
 */
package com.pelmetro.callfilter.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {

    @Override
    protected final String a(final Context context) {

        return GCMIntentService.class.getName();
    }
}
