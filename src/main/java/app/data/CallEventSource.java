/*
 * Keeps a list of pending calls and a call state, and watches the system call log for one change
 * at a time. startLogObserver registers a ContentObserver and also schedules a handleChange after
 * 3 s. Whichever runs first either syncs the newest log row against the latest pending call or
 * just unregisters. After that the observer field is null and later triggers do nothing. Listeners
 * hear the latest call after each sync, and all callbacks run on the main looper.
 */
package app.data;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.text.TextUtils;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.util.CallInfo;
import com.pelmetro.callfilter.util.CallNumberUtils;

import app.analytics.Analytics3;
import app.compat.CallUtils;
import app.compat.CrashlyticsLog;
import app.compat.PermissionHelper;
import app.compat.SdkVersion;

import app.event.CallChangedEvent;
import com.pelmetro.callfilter.widget.rxbus.RxBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class CallEventSource {
	public boolean enabled = false;
    /**
     * Plain list: adding the same listener twice makes it fire twice, and remove drops one
     * occurrence.
     */
    public List<Listener> listeners = new ArrayList<>();

    /**
     * The reference is never swapped here; the list inside is changed in place, and its last
     * element is the newest call.
     */
    public volatile AtomicReference<ArrayList<Event>> pendingCalls = new
        AtomicReference<>(new ArrayList<>());

	public CallState state = IDLE;

	@SuppressWarnings("unused")
	public CallState getState()
	{
		return state;
	}

	@SuppressWarnings("unused")
	public Event getLatestCall()
	{
		// Returns null when nothing is pending, otherwise the last added event.
		int size = pendingCalls.get().size();
		if (size == 0 )
			return null;
		return pendingCalls.get().get( size - 1 );
	}

	@SuppressWarnings("unused")
	public Event addCall(CallInfo info )
	{
		// Appends without checking for an equal event, so repeated numbers pile up.
		Event event = new Event(info);
		pendingCalls.get().add(event);
		return event;
	}

    public final void notifyListeners() {
        final Event event = getLatestCall();

        // Iterates over a copy, so a listener can add or remove listeners during its callback
        // without a ConcurrentModificationException. The event passed may be null.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onCallEvent(event);
        }
    }

	@SuppressWarnings("unused")
	public void reset()
	{
		pendingCalls.get().clear();
		state = IDLE;
	}

	@SuppressWarnings("unused")
	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}

	@SuppressWarnings("unused")
	public void setState(CallState state) {
		this.state = state;
	}

	@SuppressWarnings("unused")
	public boolean isEnabled()
	{
		return enabled;
	}

	@SuppressWarnings("unused")
	public void startLogObserver(final boolean syncCallLog, final boolean syncLast) {
		// Without call-log permission, only the dialer-role status and each permission's state are
		// logged, and no observer is registered.
		if (!PermissionHelper.isPermissionGranted("android.permission.READ_CALL_LOG")) {
			CrashlyticsLog.logDebug(TAG, "[startLogObserver]  | isDefaultPhoneAppEnabled = " + CallUtils.INSTANCE.isDialerRoleHeld());
			for (String permission : PermissionHelper.allPermissions) {
				CrashlyticsLog.logDebug(TAG, "[startLogObserver] permission " + permission + " is granted = " + PermissionHelper.isPermissionGranted(permission));
			}
		} else {
			// 옵저버가 null일 때만 등록 (이미 등록되어 있으면 수행중이라 간주)
			if (observer == null) {

				// The handler on the main looper makes onChange run on the main thread. The
				// registration passes false for notifyForDescendants.
				observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
					@Override
					public void onChange(boolean selfChange) {
						handleChange(syncCallLog, syncLast);
					}
				};

				MyApplication.getContext().getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, false,
						observer);

				final Handler handler = new Handler(Looper.getMainLooper());
				// This fallback runs after 3000 ms even if the log never changes; if a change was
				// already handled, it sees a null observer and returns.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handleChange(syncCallLog, syncLast);
					}
				}, 3000);
			}
		}
	}

	public void addListener(Listener listener) {
		if(listener == null) {
            return;
        }
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The null observer test makes processing single-shot per startLogObserver. With syncLast,
     * syncLastCall does the unregistering; otherwise it happens right here.
     */
    public final void handleChange(boolean syncCallLog, boolean syncLast) {
        if (observer == null)   // already processed
            return;

        if (SdkVersion.isFeatureThreeEnabled()) {
            Analytics3.syncCallLog(syncCallLog);
        }

		if (syncLast) {
			syncLastCall();
		} else {
			MyApplication.getContext().getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
	}

	@SuppressLint( "MissingPermission" )
	public final void syncLastCall() {

		if( observer == null)
			return;

        Cursor cursor = null;
		ContentResolver resolver = MyApplication.getContext().getContentResolver();
		try {
			try {
				final String[] projection = new String[] {CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.DURATION, CallLog.Calls.DATE};
				// Appending " Limit 1" to the default date-descending sort order returns only the
				// newest log row.
				cursor = resolver.query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DEFAULT_SORT_ORDER + " Limit 1");
				if ( cursor != null && cursor.moveToFirst() ) {
					long duration 	= cursor.getLong( cursor.getColumnIndex( CallLog.Calls.DURATION ) );

					String number   = cursor.getString( cursor.getColumnIndex( CallLog.Calls.NUMBER ) );//전화번호
					int callType   = cursor.getInt( cursor.getColumnIndex( CallLog.Calls.TYPE ) );//전화타입

					// No pending call is treated like a mismatch.
					final Event latestCall = getLatestCall();
					final CallInfo callInfo = latestCall != null ? latestCall.getCallInfo() : null;
					// A pending call matches only if its stored number equals the normalized log
					// number. When there is no pending call, the result is a mismatch.
					boolean sameNumber = callInfo != null && TextUtils.equals(CallNumberUtils.normalizeNumber(number), callInfo.number);

					if (sameNumber) {
						// On a match the log duration goes to elapsed, pending is set, and the log
						// call type is stored in score before the RxBus event is posted.
						callInfo.elapsed = duration;
						callInfo.pending = true;
						callInfo.score = callType;
						RxBus.getInstance().post(new CallChangedEvent());
					}
					else {
						// On a mismatch every pending call is dropped and the state returns to
						// IDLE, so listeners then receive null.
						reset();
					}

				}
			} catch (Exception e) {
				// Any failure while querying or reading zeroes the latest call's elapsed time.
				// Listeners are still notified in the finally block.
				final Event latestCall = getLatestCall();
				final CallInfo callInfo = latestCall != null ? latestCall.getCallInfo() : null;
				if (callInfo != null) {
					callInfo.elapsed = 0;
				}
			}
		} finally {
            if (cursor != null) {
                cursor.close();
            }

			// Runs whether the query succeeded, found no rows, or threw, so listeners hear exactly
			// once per sync.
			notifyListeners();
		}

		try {
            // Unregistering after notification and clearing the field ends this watch; a new
            // startLogObserver call is needed to watch again.
            resolver.unregisterContentObserver(observer);
            observer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public static void refresh(CallEventSource changer, boolean syncCallLog, boolean syncLast) {
		changer.handleChange(syncCallLog, syncLast);
	}

    public static enum CallState {RINING,OFFHOOK,IDLE,OUTGOING};
    public class Event {
        public CallInfo callInfo;

        public Event(CallInfo callInfo) {
            this.callInfo = callInfo;
        }
        
        public CallInfo getCallInfo() {
            return callInfo;
        }

        /**
         * Two events are equal when their CallInfo numbers are equal; every other CallInfo field
         * is ignored.
         */
        @Override
        public boolean equals(Object obj) {
            if ( obj == null )
                return false;
            if ( !(obj instanceof Event))
                return false;
            Event comparedObject = (Event)obj;
            boolean result=false;
            if ( this.callInfo.number.equals(comparedObject.getCallInfo().number)) result = true;
            return result;
        }

    }

    private static final String TAG = "CallEventHelper";
	private static final CallState IDLE = CallState.IDLE;
	/**
	 * Non-null while a watch is registered and not yet processed.
	 */
	public ContentObserver observer;

    public interface Listener {
	    void onCallEvent(Event event);
    }

}
