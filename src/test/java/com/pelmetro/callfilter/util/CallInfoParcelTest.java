/*
 * Writes a CallInfo with most fields set into a Parcel, reads it back through CREATOR and checks
 * each field, plus spam, which stays false.
 */
package com.pelmetro.callfilter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A call's lookup result travels between the call handler and the services as a parcel. */
@RunWith(RobolectricTestRunner.class)
public class CallInfoParcelTest {
    @Test
    public void lookupResultSurvivesTheParcel() {
        CallInfo info = new CallInfo();
        info.type = CallInfo.BlockReason.CUSTOM_BLOCK_LIST;
        info.setResult(CallInfo.LookupResult.SUCCESS);
        info.number = "0212345678";
        info.name = "Telemarketer";
        info.timestamp = 1234L;
        info.score = 7;
        info.blocked = true;
        info.fromServer = true;

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds the parcel; without it createFromParcel would start reading after the written
        // data.
        parcel.setDataPosition(0);
        CallInfo copy = CallInfo.CREATOR.createFromParcel(parcel);

        assertEquals(CallInfo.BlockReason.CUSTOM_BLOCK_LIST, copy.type);
        // The result is set through setResult but read back as the result field.
        assertEquals(CallInfo.LookupResult.SUCCESS, copy.result);
        assertEquals("0212345678", copy.number);
        assertEquals("Telemarketer", copy.name);
        assertEquals(1234L, copy.timestamp);
        assertEquals(7, copy.score);
        assertTrue(copy.blocked);
        assertTrue(copy.fromServer);
        // spam is never set, so it must keep its false default; a read order out of step with the
        // write order could move a true flag into it.
        assertFalse(copy.spam);
    }
}
