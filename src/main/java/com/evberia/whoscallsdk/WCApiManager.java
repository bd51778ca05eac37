/*
 * Sends number searches and reports to the SDK server over HTTP. All requests go through request,
 * which picks the server, attaches the device id and reads the status and body. search turns that
 * response into a result, a null for no data, or a SearchFailedException. whoscallSearch runs
 * search on a four-thread pool and posts the answer to the main thread. whoscallSearchWithCache
 * runs it on the calling thread and stores answers in a map keyed by number. The static context,
 * set by init or getInstance, is shared with SdkPrefs and the preference helpers and must be set
 * before any request.
 */
package com.evberia.whoscallsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evberia.whoscallsdk.a.SearchCallback;
import com.evberia.whoscallsdk.core.utils.Logger;
import com.evberia.whoscallsdk.object.WCSearchResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import whoscall.WhoscallReportCallback;

/**
 * The maker SDK's client for number search and reports. It talks JSON over HTTP to the SDK server,
 * whose address is the SDK preference "debug_server" when set and the default host otherwise:
 * GET search?number=&country=&locale= answers {bizcate, data:[{name, vote, source}]}, and POST
 * report takes {number, city, cat, tag}. Requests carry the device's SDK id in "uuid".
 */
public class WCApiManager {
    public static final String DEFAULT_SERVER = "https://api.example/";

    /**
     * Always set to the application context, by both init and getInstance. It stays null until one
     * of them runs.
     */
    public static Context context;
    /**
     * Only controls storing results. Lookups in whoscallSearchWithCache read the cache either way.
     */
    private static boolean cacheResults = false;
    private static WCApiManager instance;

    /**
     * Searches and reports share these four threads, so at most four requests run at once and the
     * rest wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by number alone, so a number searched again with another country or locale gets the
     * first cached answer. Access is guarded by synchronizing on the map itself.
     */
    private final Map<String, WCSearchResult> cache = new HashMap<>();

    /** withCache keeps search results for whoscallSearchWithCache; debug writes the SDK log. */
    public static void init(Context context, boolean withCache, boolean debug) {
        WCApiManager.context = context.getApplicationContext();
        cacheResults = withCache;
        Logger.enabled = debug;
    }

    public static synchronized WCApiManager getInstance(Context context) {
        // Each call replaces the static context, so the latest caller's application context is the
        // one used.
        WCApiManager.context = context.getApplicationContext();
        if (instance == null) {
            instance = new WCApiManager();
        }
        return instance;
    }

    public int getPrefInt(String key, int defaultValue) {
        return Utils.getIntPref(context, key, defaultValue);
    }

    public void putPrefInt(String key, int value) {
        Utils.putIntPref(context, key, value);
    }

    /** Searches on a worker thread and answers on the main thread. */
    public void whoscallSearch(final String number, final String country, final String locale, final SearchCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                WCSearchResult result = null;
                int code;
                try {
                    result = search(number, country, locale);
                    // -200 marks a search that finished. It reaches onError only when the result
                    // is null, that is, when the server returned no data.
                    code = -200;
                } catch (SearchFailedException e) {
                    code = e.errorCode;
                }
                final WCSearchResult answer = result;
                final int errorCode = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exceptions thrown by the callback are logged here and go no further.
                        try {
                            if (answer != null) {
                                callback.onResult(answer);
                            } else {
                                callback.onError(errorCode);
                            }
                        } catch (Exception e) {
                            Logger.log("[search] callback failed: " + e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Searches on the calling thread. Returns null when the server knows nothing of the number and
     * throws when it gives no answer.
     */
    public WCSearchResult whoscallSearchWithCache(String number, String country, String locale) throws SearchFailedException {
        synchronized (cache) {
            // Uses containsKey rather than a null check because a cached null means the server
            // knew nothing, and that answer is returned without a new request.
            if (cache.containsKey(number)) {
                return cache.get(number);
            }
        }
        // The request runs outside the lock, so two threads can search the same number at once;
        // the later put overwrites the earlier one. A failed search throws before anything is
        // stored, so it is retried on the next call.
        WCSearchResult result = search(number, country, locale);
        if (cacheResults) {
            synchronized (cache) {
                cache.put(number, result);
            }
        }
        return result;
    }

    /** Sends the report on a worker thread and answers there. */
    public void whoscallReport(final String number, final String city, final int category, final String tag,
                               final WhoscallReportCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when building or sending the report fails, and the callback then gets
                // onFailure.
                int code = -1;
                try {
                    JSONObject body = new JSONObject();
                    body.put("number", number);
                    body.put("city", city);
                    body.put("cat", category);
                    body.put("tag", tag);
                    code = request("report", body.toString()).code;
                } catch (IOException | JSONException e) {
                    Logger.log("[report] failed: " + e);
                }
                try {
                    // Only status 200 counts as success. The callback runs on the worker thread,
                    // not the main thread.
                    if (code == 200) {
                        callback.onSuccess(code);
                    } else {
                        callback.onFailure();
                    }
                } catch (Exception e) {
                    Logger.log("[report] callback failed: " + e);
                }
            }
        });
    }

    private WCSearchResult search(String number, String country, String locale) throws SearchFailedException {
        Response response;
        try {
            // The number, country and locale are URL-encoded. Any I/O or runtime failure while
            // building or sending the request becomes error code -1.
            response = request("search?number=" + Utils.urlEncode(number) + "&country=" + Utils.urlEncode(country)
                    + "&locale=" + Utils.urlEncode(locale), null);
        } catch (IOException | RuntimeException e) {
            // a missing number or region (null) is a failed search too
            Logger.log("[search] failed: " + e);
            throw new SearchFailedException(-1);
        }
        // Any status other than 200, including other 2xx codes, is thrown with that status as its
        // error code.
        if (response.code != 200) {
            throw new SearchFailedException(response.code);
        }
        try {
            JSONObject json = new JSONObject(response.body);
            // Example: a body of {"data":[]}, or one without "data", gives null, while a body that
            // is not JSON gives error -1.
            if (json.optJSONArray("data") == null || json.getJSONArray("data").length() == 0) {
                return null;
            }
            return new WCSearchResult(json);
        } catch (JSONException e) {
            throw new SearchFailedException(-1);
        }
    }

    private static final class Response {
        int code;
        String body;
    }

    /** GET when body is null, else POST of the JSON body. */
    private Response request(String path, String body) throws IOException {
        String server = Utils.getEncryptedPref(context, "debug_server");
        // The stored server is used as a plain prefix to the path, so it has to end with a slash.
        HttpURLConnection connection = (HttpURLConnection) new URL((server == null ? DEFAULT_SERVER : server) + path).openConnection();
        try {
            // The connect and read steps each time out after 15 seconds, which callers see as an
            // IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("uuid", Utils.getUuid(context));
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            Response response = new Response();
            response.code = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream. That stream can be null,
            // and the body is then an empty string.
            InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int read;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((read = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, read);
                }
                in.close();
            }
            response.body = bytes.toString("UTF-8");
            return response;
        } finally {
            // Runs on every path, including a thrown exception, so the connection is always
            // released.
            connection.disconnect();
        }
    }
}
