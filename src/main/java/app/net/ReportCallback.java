package app.net;

import org.json.JSONObject;

/** A server's answer: HTTP status and JSON body (null if none). */
public interface ReportCallback {
    /**
     * code is -1 when no answer came, and result is then null.
     */
    void onResult(int code, JSONObject result) throws Exception;
}
