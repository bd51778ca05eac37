/*
 * Keeps account data in PrefsUtils and talks to the account server over one shared OkHttpClient.
 * send posts a request on a new thread and, on a 200, saves the request's account name and id
 * token plus the server's whole JSON answer; it then calls back on the main thread. refreshToken
 * posts synchronously to the refresh URL and saves a 200 answer the same way. The server's answer
 * is stored as one JSON string, and the access token, user agent and language getters each read
 * one field from it.
 */
package auth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelmetro.callfilter.util.LogWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.auth.ServerConfig;
import app.compat.PrefsUtils;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import app.net.ReportCallback;

/**
 * The signed-in account, kept in the secure preferences: the name and id token it signed in
 * with, and what the account server answered (access and refresh token, user agent, language).
 */
public class AccountStore {
    private static final MediaType JSON = MediaType.parse("application/json");
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Set for the span of refreshToken and cleared in finally, even on errors. It is a plain flag,
     * not a lock, so two overlapping refreshes are possible and the first to finish clears it.
     */
    private static volatile boolean refreshing = false;

    public static String getAccountName() {
        return PrefsUtils.getString("account_name", null);
    }

    public static String getIdToken() {
        return PrefsUtils.getString("account_id_token", null);
    }

    public static String getAccessToken() {
        return serverValue("accesstoken");
    }

    public static String getUserAgent() {
        return serverValue("user_agent");
    }

    public static String getLanguage() {
        return serverValue("language");
    }

    public static boolean isRefreshingToken() {
        return refreshing;
    }

    /**
     * Asks the account server for a new access token; blocks, so it runs off the main thread.
     * Returns the HTTP status, or -1 when the server could not be reached.
     */
    public static int refreshToken(String refreshToken, String reason) {
        refreshing = true;
        try {
            JSONObject body = new JSONObject();
            body.put("refresh_token", refreshToken);
            body.put("reason", reason);
            // try-with-resources closes the response and frees its connection; the body is read
            // inside the block, before the close.
            try (Response response = post(ServerConfig.getRefreshUrl(), body)) {
                JSONObject answer = parse(response);
                // Only a 200 whose body parses as a JSON object saves anything; any other outcome
                // leaves the stored values untouched.
                if (response.code() == 200 && answer != null) {
                    saveServerValues(answer);
                }
                // The status is returned even when parsing failed: a 200 with a non-JSON body
                // returns 200 but saves nothing.
                return response.code();
            }
        } catch (IOException | JSONException e) {
            LogWriter.getInstance().writeLog("AccountStore", "[refreshToken] " + e);
            return -1;
        } finally {
            refreshing = false;
        }
    }

    /**
     * Posts the request on a background thread. A 200 with a JSON answer signs the account in;
     * the callback hears the status (-1 when the server could not be reached) on the main thread.
     */
    public static void send(final ApiRequest request, final ReportCallback callback) {
        new Thread(() -> {
            // Stays -1 when post throws before any response, so the callback then sees -1 and a
            // null result.
            int code = -1;
            JSONObject answer = null;
            try (Response response = post(request.url, request.params)) {
                code = response.code();
                answer = parse(response);
                if (code == 200 && answer != null) {
                    PrefsUtils.putString("account_name", request.params.optString("account_id"));
                    PrefsUtils.putString("account_id_token", request.params.optString("account_authtoken"));
                    saveServerValues(answer);
                }
            } catch (IOException e) {
                LogWriter.getInstance().writeLog("AccountStore", "[send] " + e);
            }
            final int status = code;
            final JSONObject result = answer;
            // The callback runs on the main looper so it can touch views; anything it throws is
            // logged and not rethrown.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) {
                    try {
                        callback.onResult(status, result);
                    } catch (Exception e) {
                        LogWriter.getInstance().writeLog("AccountStore", "[send] " + e);
                    }
                }
            });
        }).start();
    }

    /**
     * execute blocks the calling thread until the server answers or the call fails.
     */
    private static Response post(String url, JSONObject body) throws IOException {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
        return client.newCall(request).execute();
    }

    private static JSONObject parse(Response response) throws IOException {
        try {
            // string() reads the whole body. A body that is not a JSON object yields null instead
            // of throwing.
            return response.body() == null ? null : new JSONObject(response.body().string());
        } catch (JSONException e) {
            return null;
        }
    }

    private static void saveServerValues(JSONObject answer) {
        // Replaces the whole previous answer, so a field the new answer lacks is no longer seen by
        // the getters.
        PrefsUtils.putString("account_server_values", answer.toString());
        String refresh = answer.optString("refresh_token");
        // The refresh token is kept separately and replaced only when the answer carries a
        // non-empty one; an answer without it keeps the old token.
        if (!TextUtils.isEmpty(refresh)) {
            PrefsUtils.putString("account_refresh_token", refresh);
        }
    }

    private static String serverValue(String key) {
        try {
            JSONObject values = new JSONObject(PrefsUtils.getString("account_server_values", "{}"));
            // isNull is true for both a missing field and a JSON null, and either gives null. With
            // nothing stored, "{}" parses to an empty object, so every getter returns null.
            return values.isNull(key) ? null : values.optString(key);
        } catch (JSONException e) {
            return null;
        }
    }
}
