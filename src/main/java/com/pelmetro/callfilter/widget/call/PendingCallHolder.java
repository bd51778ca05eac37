package com.pelmetro.callfilter.widget.call;

import com.pelmetro.callfilter.util.CallInfo;

import app.compat.SdkVersion;
import app.data.CallEventBus;
import app.data.CallEventSource;
import bus.CallInfoBus;

/**
 * The call that has just ended, for the after-call work: the latest event of CallEventBus in the
 * new call flow, the info of CallInfoBus in the legacy one.
 */
public class PendingCallHolder {
    public static PendingCallHolder instance;

    public static synchronized PendingCallHolder getInstance() {
        if (instance == null) {
            instance = new PendingCallHolder();
        }
        return instance;
    }

    public CallInfo getCallInfo() {
        // The flag is read on every call, so changing it switches the source at once.
        if (SdkVersion.isFeatureOneEnabled()) {
            CallEventSource.Event event = CallEventBus.getInstance().getLatestCall();
            // Null while CallEventBus holds no latest call.
            return event == null ? null : event.getCallInfo();
        }
        return CallInfoBus.getInstance().getCallInfo();
    }
}
