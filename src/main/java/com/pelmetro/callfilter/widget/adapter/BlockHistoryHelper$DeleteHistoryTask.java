/*
 * Callable that BlockHistoryHelper.deleteHistory runs on a new thread. It opens its own Realm,
 * runs the hide transaction for recordId, and closes the Realm in a finally block even if the
 * transaction throws. When no Realm can be opened it only logs a debug message and changes
 * nothing.
 */
package com.pelmetro.callfilter.widget.adapter;

import app.compat.CrashlyticsLog;

import app.data.RealmHelper;

import io.realm.Realm;

import java.util.concurrent.Callable;

public class BlockHistoryHelper$DeleteHistoryTask implements java.util.concurrent.Callable<Object> {
    public final int recordId;

    public BlockHistoryHelper$DeleteHistoryTask(BlockHistoryHelper helper, int recordId) {
        this.recordId = recordId;
    }

    @Override
    public Object call() throws Exception {
        // A Realm is confined to the thread that opened it, so the helper's main-thread instance
        // cannot be used here.
        Realm realm = RealmHelper.openRealm();
        if (realm != null) {
            try {
                realm.executeTransaction(
                        new BlockHistoryHelper$DeleteHistoryTask$HideHistoryTransaction(
                                this));
            } finally {
                realm.close();
            }
        } else {
            CrashlyticsLog.logDebug(
                    "BlockHistoryHelper",
                    "[asyncDeleteBlockedHistory] null realm object");
        }
        // The caller ignores the value and only waits for success or error.
        return null;
    }
}
