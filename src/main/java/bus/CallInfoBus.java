package bus;

import com.pelmetro.callfilter.util.CallInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the call info of the legacy call flow (the new flow keeps it in app.data.CallEventBus) and
 * hands it to the listeners when the call is finished.
 */
public class CallInfoBus {

    public interface CallInfoListener {
        void onCallInfo(CallInfo callInfo);
    }

    /**
     * Created lazily by getInstance; read it through getInstance rather than this field.
     */
    public static CallInfoBus instance;

    public CallInfo callInfo;
    public List<CallInfoListener> listeners = new ArrayList<>();

    /**
     * Synchronized so that two threads asking at once get the same bus.
     */
    public static synchronized CallInfoBus getInstance() {
        if (instance == null) {
            instance = new CallInfoBus();
        }
        return instance;
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    public void setCallInfo(CallInfo callInfo) {
        this.callInfo = callInfo;
    }

    public void addListener(CallInfoListener listener) {
        // A null listener is dropped, so finishCall never calls through null.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(CallInfoListener listener) {
        listeners.remove(listener);
    }

    /**
     * Ends the call: the info keeps the block decision and, when notify is set, goes to every
     * listener (a copy of the list, since listeners remove themselves).
     */
    public void finishCall(boolean shouldBlock, boolean notify) {
        // With no call info, notified listeners still get called, with null.
        if (callInfo != null) {
            callInfo.shouldBlock = shouldBlock;
        }
        if (notify) {
            for (CallInfoListener listener : new ArrayList<>(listeners)) {
                listener.onCallInfo(callInfo);
            }
        }
    }
}
