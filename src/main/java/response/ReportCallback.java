package response;

import org.json.JSONObject;

/** The answer to a request sent through network.DeviceHelper: HTTP status and JSON body (null if none). */
public interface ReportCallback {
    /**
     * Implementations may throw; the caller decides what a thrown exception does.
     */
    void onSent(int code, JSONObject result) throws Exception;
}
