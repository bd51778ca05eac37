/*
 * Sends Flurry events whose single map entry is keyed "parameter". The session variant wraps the
 * log call between start and end calls on the application context. Any exception raised while
 * logging is caught and dropped, so callers never see it.
 */
package app.analytics;

import com.flurry.android.FlurryAgent;
import com.pelmetro.callfilter.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class Analytics2 {
	public static void startFlurrySession() {
		FlurryAgent.onStartSession(MyApplication.getContext());
	}

	public static void endFlurrySession() {
		FlurryAgent.onEndSession(MyApplication.getContext());
	}

	public static void logFlurryEvent(String event, String parameter) {
		try {
			Map<String, String> params = new HashMap<>();
			params.put("parameter", parameter);
			FlurryAgent.logEvent(event, params);
		}
		catch(Exception e) {
		}
	}

	public static void logFlurryEventWithSession(String event, String parameter) {
		try {
			Analytics2.startFlurrySession();
			Map<String, String> params = new HashMap<>();
			params.put("parameter", parameter);
			FlurryAgent.logEvent(event, params);
			// Ends the session after the event is logged, pairing with the start call above.
			Analytics2.endFlurrySession();
		}
		catch(Exception e) {
		}
	}
}
