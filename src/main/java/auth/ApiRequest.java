package auth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the account server: its URL and the JSON fields it posts.
 */
public class ApiRequest {
    public final String url;
    public final String encryptKey;
    public final JSONObject params = new JSONObject();

    public ApiRequest(String url, String encryptKey) {
        this.url = url;
        this.encryptKey = encryptKey;
    }

    public static ApiRequest create(String url, String encryptKey) {
        return new ApiRequest(url, encryptKey);
    }

    public void putInt(String key, int value) {
        try {
            // Errors are dropped, so a field that can't be added is silently left out.
            params.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public void putString(String key, String value) {
        // A null value removes the field instead of storing it.
        try {
            params.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    /**
     * The client and app the request is made for travel as "client" and "app_id".
     */
    public void setConfig(LoginConfig config) {
        // A null config adds nothing.
        if (config != null) {
            putString("client", config.client);
            putString("app_id", config.appId);
        }
    }
}
