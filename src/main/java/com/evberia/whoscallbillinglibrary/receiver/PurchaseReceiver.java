/*
 * Receives a broadcast that carries up to two serialized purchase results and passes both to one
 * registered listener. Either result may be null. getInstance lazily creates a shared receiver.
 * setListener must be called on it before the broadcast arrives, or the result reaches no one.
 */
package com.evberia.whoscallbillinglibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.billing.FragmentSearchBinding;
import app.billing.PurchaseState;

public class PurchaseReceiver extends BroadcastReceiver
{
    public FragmentSearchBinding listener;
    public static PurchaseReceiver instance;

    /**
     * Creates the shared receiver on the first call and returns that same object on later calls.
     */
    public static PurchaseReceiver getInstance()
    {
        if (instance == null)
        {
            instance = new PurchaseReceiver();
        }
        return instance;
    }

    /**
     * Returns this so a caller can chain getInstance().setListener(...) in one expression.
     */
    public PurchaseReceiver setListener(FragmentSearchBinding listener)
    {
        this.listener = listener;
        return this;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        PurchaseState legacyResult = null;
        PurchaseState subscribeResult = null;
        // Each extra is read only when its key is present, so a missing key leaves that result
        // null instead of reaching the cast.
        if (intent.hasExtra("extra_legacy_purchase_result"))
        {
            legacyResult = (PurchaseState) intent.getSerializableExtra("extra_legacy_purchase_result");
        }
        if (intent.hasExtra("extra_subscribe_result"))
        {
            subscribeResult = (PurchaseState) intent.getSerializableExtra("extra_subscribe_result");
        }
        // With no listener set, the results are dropped without notice.
        if (listener != null)
        {
            listener.onPurchaseResult(legacyResult, subscribeResult);
        }
    }
}
