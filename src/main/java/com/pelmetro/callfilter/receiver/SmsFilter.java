package com.pelmetro.callfilter.receiver;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.pelmetro.callfilter.util.CallInfo;

import app.compat.CallInfoCache;
import app.compat.CallUtils;
import app.data.RealmHelper;

/**
 * Filters an incoming SMS with the same lookup as calls. A sender blocked through the spam
 * database or the block list is logged in the block history (type 2 = spam-DB SMS, 3 = block-list
 * SMS) and the broadcast is to be aborted.
 */
public class SmsFilter {
    public static SmsFilter instance;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized SmsFilter getInstance() {
        if (instance == null) {
            instance = new SmsFilter();
        }
        return instance;
    }

    /**
     * @return {@code true} if the SMS is blocked and the broadcast should be aborted.
     */
    public boolean filter(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // Nothing can be read from an intent with no messages, so the SMS is let through.
        if (messages == null || messages.length == 0 || messages[0] == null) {
            return false;
        }
        // Only the first part's sender is checked, since all parts of one SMS come from the same
        // address.
        String number = messages[0].getOriginatingAddress();
        CallInfo info = CallUtils.INSTANCE.lookupCallInfo(context, number);
        // The lookup caches its one entry for the call that rings; an SMS must not leave it behind.
        CallInfoCache.clear();
        if (!info.shouldBlock) {
            return false;
        }
        int type;
        if (info.type == CallInfo.BlockReason.SPAM_DB) {
            type = 2;
        } else if (info.type == CallInfo.BlockReason.CUSTOM_BLOCK_LIST) {
            type = 3;
        } else {
            // Other block reasons are neither logged nor aborted.
            return false;
        }
        // The history entry is written asynchronously, so true is returned before it is stored.
        RealmHelper.asyncInsertBlockedHistory(number, info.name, type, System.currentTimeMillis(), null);
        return true;
    }
}
