package app.api;

import org.json.JSONObject;

/** A server's answer: HTTP status and JSON body (null if none). */
public interface ReportCallback {
    /**
     * May throw any exception, so callers must catch around each call.
     */
    void onResponse(int code, JSONObject result) throws Exception;
}
