/*
 * Builds a JSON body holding an encrypted blob of the current time and the two scope values from
 * LoginConfig, plus an optional reason and the same time in clear. build returns that JSON text,
 * or null when encryption produced nothing.
 */
package auth;

import android.text.TextUtils;

import com.evberia.whoscallsdk.core.utils.StringCipher;

import util.Logger;
import util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenPayload {
    public static String timestampKey = "timestamp";
    public static String scopeKey = "scope";
    public static String scopeSearchKey = "scope_search";
    public static String dataKey = "data";
    public static String reasonKey = "reason";

    /**
     * Replaced with an empty object before anything can throw, so after a JSONException it keeps
     * whatever keys were already added.
     */
    public JSONObject json = null;

    public TokenPayload(String encKey, LoginConfig config, String reason) {
        this.json = new JSONObject();
        try {
            // One clock read is used both inside the encrypted part and in the outer object, so
            // the two timestamps match.
            long now = TimeUtil.now();
            JSONObject raw = new JSONObject();
            raw.put(timestampKey, now);
            raw.put(scopeKey, config.getScope());
            raw.put(scopeSearchKey, config.getScopeSearch());

            String dataStr = StringCipher.encrypt(encKey, raw.toString());
            // Null or empty cipher output leaves data out, which hasData detects and build turns
            // into null.
            if (!TextUtils.isEmpty(dataStr)) {
                this.json.put(dataKey, dataStr);
            }
            if (!TextUtils.isEmpty(reason)) {
                this.json.put(reasonKey, reason);
            }
            this.json.put(timestampKey, now);

        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    public static String build(String encKey, LoginConfig config, String reason) {
        TokenPayload payload = new TokenPayload(encKey, config, reason);
        if (payload.hasData()) {
            return payload.toJson();
        } else {
            return null;
        }
    }

    public boolean hasData() {
        // isNull is true for an absent key, so this is false whenever data was never added.
        return this.json != null && !json.isNull(dataKey);
    }

    public String toJson() {
        return this.json.toString();
    }
}
