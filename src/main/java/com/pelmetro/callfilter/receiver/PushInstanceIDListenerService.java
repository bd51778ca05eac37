package com.pelmetro.callfilter.receiver;

import com.evberia.whoscallsdk.core.b_2;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.pelmetro.callfilter.util.PushTokenHelper;

public class PushInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        try {
            b_2.a().b("prefs_gcm_is_registered", false);
            b_2.a().d("prefs_gcm_device_token", "");
            PushTokenHelper.registerPushToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
