/*
 * Each constant carries the Firebase event name it logs, and track sends it through Analytics3
 * under category general with value 1.0.
 */
package app.analytics;

import com.pelmetro.callfilter.MyApplication;

/**
 * Named events without parameters.
 */
public enum AnalyticsEvent {
    ADS_GET_GOOGLE_ADVERTISING_ID_EXCEPTION("ads_get_gaid_exception");

    public final String eventName;

    AnalyticsEvent(String eventName) {
        this.eventName = eventName;
    }

    public void track() {
        Analytics3.logEvent(MyApplication.getAppContext(), "general", eventName, 1.0);
    }
}
