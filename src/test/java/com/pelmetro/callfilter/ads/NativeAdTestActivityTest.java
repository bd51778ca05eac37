/*
 * Checks that when NativeAdTestActivity's native ad load fails under Robolectric, the failure is
 * shown as a toast and the refresh button is enabled again.
 */
package com.pelmetro.callfilter.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.pelmetro.callfilter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTestActivityTest {

    @Test
    public void failedLoadIsToastedAndRefreshEnabledAgain() {
        NativeAdTestActivity activity = Robolectric.setupActivity(NativeAdTestActivity.class);
        // The load outcome arrives through the main looper, so it is drained before the button and
        // toast are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(((Button) activity.findViewById(R.id.refresh_button)).isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to load native ad"));
    }
}
