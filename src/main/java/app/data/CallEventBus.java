/*
 * Holds one process-wide CallEventSource and forwards each call to it unchanged. updateEnabled is
 * the exception: it narrows the flag before storing it. start begins call-log watching, and
 * listeners added here receive that source's call events.
 */
package app.data;

import android.content.Context;

import com.pelmetro.callfilter.util.CallEventUtils;
import com.pelmetro.callfilter.util.CallInfo;

import app.compat.PermissionHelper;

public class CallEventBus {

    public static class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialized, which is on the first getInstance
         * call. The field is volatile and not final, so getInstance always returns whatever
         * instance it holds at that moment.
         */
        public static volatile CallEventBus INSTANCE = new CallEventBus();

        public static CallEventBus getInstance() {
            return INSTANCE;
        }
    }

    public static CallEventBus getInstance() {
        return InstanceHolder.getInstance();
    }

    public CallEventSource monitor;

    /**
     * Every bus built with new gets its own source, separate from the singleton's.
     */
    public CallEventBus() {
        monitor = new CallEventSource();
    }

	@SuppressWarnings("unused")
	public CallEventSource.CallState getState()
	{
		return monitor.getState();
	}
	@SuppressWarnings("unused")
	public CallEventSource.Event getLatestCall()
	{
		return monitor.getLatestCall();
	}
	@SuppressWarnings("unused")
	public CallEventSource.Event addCall( CallInfo info )
	{
		return monitor.addCall( info );
	}
	@SuppressWarnings("unused")
	public void reset()
	{
		monitor.reset();
	}
	@SuppressWarnings("unused")
	public void setState( CallEventSource.CallState state )
	{
		monitor.setState( state );
	}

	@SuppressWarnings("unused")
	public void updateEnabled(Context context, boolean enabled) {
		// Enabled only if the caller asks, PermissionHelper.isNougatThroughOreo() passes, and the
		// call action equals "new-drop". Short-circuiting means getCallAction is not consulted
		// when an earlier test fails.
		enabled = enabled && PermissionHelper.isNougatThroughOreo() && CallEventUtils.getCallAction(context).equals("new-drop");
		monitor.setEnabled(enabled);
	}
	@SuppressWarnings("unused")
	public boolean isEnabled()
	{
		return monitor.isEnabled();
	}

	@SuppressWarnings("unused")
	public void start( boolean syncCallLog, boolean syncLast ) {
		// Without the READ_CALL_LOG permission this only writes debug logs.
		monitor.startLogObserver( syncCallLog, syncLast );
	}

	@SuppressWarnings("unused")
	public void addListener(CallEventSource.Listener listener) {
		monitor.addListener(listener);
	}

	@SuppressWarnings("unused")
	public void removeListener(CallEventSource.Listener listener) {
		monitor.removeListener(listener);
	}

}
