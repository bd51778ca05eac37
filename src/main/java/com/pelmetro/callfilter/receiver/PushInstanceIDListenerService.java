/*
 * On an instance-ID token refresh, marks the push token as unregistered and blanks the stored
 * token, then registers again through PushTokenHelper; an exception is printed and swallowed.
 */
package com.pelmetro.callfilter.receiver;

import com.evberia.whoscallsdk.core.SdkPrefs;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.pelmetro.callfilter.util.PushTokenHelper;

public class PushInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        try {
            SdkPrefs.getInstance().putBoolean("prefs_gcm_is_registered", false);
            SdkPrefs.getInstance().putString("prefs_gcm_device_token", "");
            PushTokenHelper.registerPushToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
