/*
 * Realm transaction that hides one block-history record. It looks up the record whose id matches
 * the owning task's recordId and sets its type to 100. An id with no record changes nothing.
 */
package com.pelmetro.callfilter.widget.adapter;

import io.realm.Realm;

import app.data.BlockHistory;

public class BlockHistoryHelper$DeleteHistoryTask$HideHistoryTransaction implements Realm.Transaction {

    /**
     * Supplies only recordId; the transaction reads it when Realm runs execute.
     */
    public final BlockHistoryHelper$DeleteHistoryTask task;

    public BlockHistoryHelper$DeleteHistoryTask$HideHistoryTransaction(
            BlockHistoryHelper$DeleteHistoryTask task) {
        this.task = task;
    }

    @Override
    public void execute(Realm realm) {
        BlockHistory record = realm
                .where(BlockHistory.class)
                .equalTo("id", this.task.recordId)
                .findFirst();
        if (record != null) {
            // hidden records fall outside the history query (type < 100)
            record.realmSet$type(100);
        }
    }
}
