/*
 * Robolectric test that calls VponCustomEventNative.loadNativeAd twice with one listener, which
 * records each failure code in order. Without an "adUnitID" server extra the load fails with a
 * configuration error. With one, and no ad served during the test, it fails with no fill.
 */
package com.mopub.nativeads.vpon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.NativeErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VponCustomEventNativeTest {
    private final List<NativeErrorCode> failures = new ArrayList<>();
    private final CustomEventNative.CustomEventNativeListener listener = new CustomEventNative.CustomEventNativeListener() {
        @Override public void onNativeAdLoaded(BaseNativeAd ad) { }
        @Override public void onNativeAdFailed(NativeErrorCode errorCode) { failures.add(errorCode); }
    };

    @Test
    public void withoutAdUnitIsAConfigurationErrorElseNoFill() {
        VponCustomEventNative event = new VponCustomEventNative();
        event.loadNativeAd(RuntimeEnvironment.getApplication(), listener, Collections.emptyMap(), Collections.emptyMap());
        event.loadNativeAd(RuntimeEnvironment.getApplication(), listener, Collections.emptyMap(),
                Collections.singletonMap("adUnitID", "8a808182447617bf0144d41e6a3e1234"));
        // Idling runs failure reports posted to the main looper before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The codes arrive in call order, with the configuration error first.
        assertEquals(List.of(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR, NativeErrorCode.NETWORK_NO_FILL), failures);
    }
}
