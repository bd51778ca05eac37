/*
 * Bridges web content to native splash-ad loading. Web content calls execute with a handler name
 * and a JSON message: one handler stores the viewable rate in GlobalUtility, the other reads an ad
 * URL, checks its scheme and fetches it with AdHttpClient on the calling thread. A redirect
 * response becomes ad data: tracking headers go to the SplashAdController and to a shared
 * SplashAdData, and the Location URL's query parameters fill the image, landing page, click
 * action, expiry, countdown, cache flag and third-party tracking URLs. The web view then receives
 * "Success" with that data or "Fail".
 */
package com.evrerio.cordova;

import android.content.Context;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import http.Response;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import pelvarix.AdController;
import pelvarix.AdHttpClient;
import pelvarix.AdWebView;
import pelvarix.GlobalUtility;
import pelvarix.LogUtil;
import pelvarix.SplashAdController;
import pelvarix.SplashAdData;
import pelvarix.StringUtil;

/**
 * 處理Vpadn Splash Ad 與wrapper溝通的物件
 * 客戶端呼叫wrapper的值 透過此class來處理
 */
public class PelvarixSplashPlugin {
    /**
     * Weak references let the web view, context and controller be collected while this bridge is
     * still held, so each get may return null.
     */
    private WeakReference<AdWebView> webViewRef;
    private WeakReference<Context> contextRef;
    private WeakReference<AdController> controllerRef;
    /**
     * One data object is filled across requests, and its fields are set only when a header or
     * parameter is present, so values from an earlier response stay until replaced.
     */
    private final SplashAdData splashAdData = new SplashAdData();

    public PelvarixSplashPlugin(Context context, AdWebView webview, AdController controller) {
        this.contextRef = new WeakReference<>(context);
        this.webViewRef = new WeakReference<>(webview);
        this.controllerRef = new WeakReference<>(controller);
    }

    /**
     * The name picks the handler and the message is its JSON text; unknown names do nothing and
     * return true. It returns false only when a handler throws, and both handlers catch Exception
     * themselves.
     */
    @JavascriptInterface
    public boolean execute(String name, String message) {
        boolean ret = true;
        try {
            if ("load_sdk_constants".equals(name)) {
                doLoadSdkConstants(message);
            } else if ("ad_req".equals(name)) {
                doAdReq(message);
            }
        } catch (Exception e) {
            LogUtil.error("PelvarixSplashPlugin", "execute throw exception", e);
            ret = false;
        }
        return ret;
    }

    /**
     * Needs a numeric "viewable_rate" key. If the key is missing or the text is not JSON, the
     * exception is logged and the global value keeps its earlier state.
     */
    public void doLoadSdkConstants(String message) {
        try {
            LogUtil.info("PelvarixSplashPlugin", "call doLoadSdkConstants args:" + message);

            // The thread check only logs; the work runs on whichever thread the bridge call
            // arrives on.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                LogUtil.info("PelvarixSplashPlugin", "[Main ui thread] current thread id: " + Thread.currentThread());
            } else {
                LogUtil.info("PelvarixSplashPlugin", "[work thread] current thread id: " + Thread.currentThread());
            }

            String sdkConstants = message;
            JSONObject jsonObject = new JSONObject(sdkConstants);

            GlobalUtility pelvarixGlobalUtility = GlobalUtility.getInstance();
            double coverRate = jsonObject.getDouble("viewable_rate");
            LogUtil.info("PelvarixSplashPlugin", "cover rate:" + coverRate);
            pelvarixGlobalUtility.put("viewable_rate", Double.valueOf(coverRate));
        } catch (Exception e) {
            LogUtil.error("PelvarixSplashPlugin", "throw exception at doAdReq Exception:" + e.getMessage(), e);
        }
    }

    public void doAdReq(String message) {
        try {
            Long timeStamp = System.currentTimeMillis();
            LogUtil.info("PelvarixSplashPlugin", "call doAdReq args:" + message);
            LogUtil.verbose("PelvarixSplashPlugin", "combine ad url finish, current timeStamp: " + timeStamp + " milliseconds.");

            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                LogUtil.info("PelvarixSplashPlugin", "[Main ui thread] current thread id: " + Thread.currentThread());
            } else {
                LogUtil.info("PelvarixSplashPlugin", "[work thread] current thread id: " + Thread.currentThread());
            }

            AdWebView webView = webViewRef.get();
            // A request is served only when the web view reference is cleared or the web view's id
            // is "init" or "init-finish"; any other id is logged and ignored.
            if (webView == null || webView.getPelvarixWebViewId().equals("init") || webView.getPelvarixWebViewId().equals("init-finish")) {
                String sdkConstants = message;
                String url = null;
                JSONObject jsonObject = new JSONObject(sdkConstants);

                // If "u" is absent, url stays null.
                if (jsonObject.has("u")) {
                    url = jsonObject.getString("u");
                }

                if (StringUtil.isEmpty(url)) {
                    LogUtil.warn("PelvarixSplashPlugin", "ERROR!, cannot get url!");
                    return;
                }

                if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                    LogUtil.warn("PelvarixSplashPlugin", "ERROR!, url format error!");
                    return;
                }

                AdController controller = controllerRef.get();
                // instanceof is false for null, so a collected controller also ends in the warning
                // branch.
                if (controller instanceof SplashAdController) {
                    this.fetchSplashAd(url, (SplashAdController) controller);
                } else {
                    LogUtil.warn("PelvarixSplashPlugin", "phoneGap instanceof PelvarixControllerInterface is false at doAdReq");
                }
            } else {
                LogUtil.warn("PelvarixSplashPlugin", "ERROR!, call doAdReq from PelvarixAdWebView ID:" + webView.getPelvarixWebViewId());
            }
        } catch (Exception e) {
            LogUtil.error("PelvarixSplashPlugin", "throw exception at doAdReq Exception:" + e.getMessage(), e);
        }
    }

    /**
     * Results reach the web view through notifyResult: "Fail" with null data on each failure path,
     * or "Success" with the shared splashAdData.
     */
    private void fetchSplashAd(String url, SplashAdController controller) {
        AdHttpClient client = new AdHttpClient();

        Context context = contextRef.get();
        // With the context gone no request is made, and the failure is posted to the activity's UI
        // thread if there is an activity.
        if (context == null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (webViewRef.get() != null) {
                        webViewRef.get().notifyResult("Fail", null);
                    }
                }
            };
            if (controllerRef.get().getActivity() != null) {
                controllerRef.get().getActivity().runOnUiThread(runnable);
            }
        } else {
            Response<ResponseBody> response = null;
            ResponseBody responseBody = null;
            int statusCode;
            try {
                // The request runs on the calling thread, and any exception is logged and the web
                // view is told "Fail" on the UI thread.
                response = client.request(contextRef.get(), url);
                responseBody = response.body();
                statusCode = response.code();
                LogUtil.verbose("PelvarixSplashPlugin", "HTTP-STATUS-CODE:" + statusCode);
                // Only redirects count as success, because the ad data is read from the headers of
                // a 301, 302 or 303 response; any other code, 200 included, goes to
                // handleErrorStatus.
                if (statusCode == 302 || statusCode == 301 || statusCode == 303) {
                    Headers headers = response.headers();
                    applyResponseHeaders(headers, controller);
                    if (controllerRef.get().getActivity() != null) {
                        // Unlike the failure paths, Success is delivered on the current thread
                        // instead of being posted to the UI thread.
                        webViewRef.get().notifyResult("Success", splashAdData);
                    }
                } else {
                    Headers headers = response.headers();
                    handleErrorStatus(statusCode, headers);
                }
            } catch (Exception e) {
                LogUtil.error("PelvarixSplashPlugin", e.getMessage(), e);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (webViewRef.get() != null) {
                            webViewRef.get().notifyResult("Fail", null);
                        }
                    }
                };
                AdController adController = controllerRef.get();
                if (adController != null && adController.getActivity() != null) {
                    adController.getActivity().runOnUiThread(runnable);
                }
            } finally {
                // The body is closed whether the request succeeded or threw, which releases the
                // OkHttp connection.
                if (responseBody != null) {
                    responseBody.close();
                }
            }
        }
    }

    private void handleErrorStatus(int statusCode, Headers headers) {
        LogUtil.warn("PelvarixSplashPlugin", "doAdReq return status code:" + statusCode);
        // The Pelvarix status headers are only logged; the web view gets a plain "Fail" whatever they
        // say.
        String statusCodeStr = headers.get("Pelvarix-Status-Code");
        if (statusCodeStr != null) {
            LogUtil.warn("PelvarixSplashPlugin", "doAdReq return error status code:" + statusCodeStr);
        }

        String statusDesc = headers.get("Pelvarix-Status");
        if (statusDesc != null) {
            LogUtil.warn("PelvarixSplashPlugin", "doAdReq return error status:" + statusDesc);
        }

        String statusDescDetail = headers.get("Pelvarix-Status-Desc");
        if (statusDescDetail != null) {
            LogUtil.warn("PelvarixSplashPlugin", "doAdReq return error status description:" + statusDescDetail);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (webViewRef.get() != null) {
                    webViewRef.get().notifyResult("Fail", null);
                }
            }
        };
        // Fail is posted only when an activity exists; without one the web view gets no result.
        if (controllerRef.get().getActivity() != null) {
            controllerRef.get().getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Each header is applied only when present and non-empty. Location goes to the controller and
     * to the query-string parser, while the impression and click URLs go to both the controller
     * and splashAdData.
     */
    private void applyResponseHeaders(Headers headers, SplashAdController controller) {
        String locationUrl = headers.get("Location");
        LogUtil.verbose("PelvarixSplashPlugin", "locationUrl:" + locationUrl);
        if (locationUrl != null && !locationUrl.isEmpty()) {
            controller.setLocationUrl(locationUrl);
            parseTrackingUrl(locationUrl);
        }

        String imprUrl = headers.get("Pelvarix-Imp");
        LogUtil.verbose("PelvarixSplashPlugin", "impressionUrl:" + imprUrl);
        if (imprUrl != null && !imprUrl.isEmpty()) {
            controller.setImpressionUrl(imprUrl);
            splashAdData.setImpressionUrl(imprUrl);
        }

        String clickUrl = headers.get("Pelvarix-Clk");
        LogUtil.verbose("PelvarixSplashPlugin", "clickUrl:" + clickUrl);
        if (clickUrl != null && !clickUrl.isEmpty()) {
            controller.setClickUrl(clickUrl);
            splashAdData.setClickUrl(clickUrl);
        }

        LogUtil.verbose("PelvarixSplashPlugin", "splash ad data content: " + splashAdData);
    }

    /**
     * If parseQueryParams returns null, the first containsKey throws and the catch logs it,
     * leaving splashAdData unchanged. A non-numeric "ex" or "cd" throws the same way and skips
     * every field after it.
     */
    private void parseTrackingUrl(String url) {
        try {
            Map<String, String> params = this.parseQueryParams(new URL(url));
            if (params.containsKey("u")) {
                splashAdData.setImageUrl(params.get("u"));
            } else {
                LogUtil.warn("PelvarixSplashPlugin", "Cannot get image URL (cannot find key:u in query url parameters)");
            }

            if (params.containsKey("clk_u")) {
                splashAdData.setLandingPageUrl(params.get("clk_u"));
            } else {
                LogUtil.warn("PelvarixSplashPlugin", "Cannot get landing page URL (cannot find key:clk_u in query url parameters)");
            }

            if (params.containsKey("clk_a")) {
                splashAdData.setClickAction(params.get("clk_a"));
            } else {
                LogUtil.warn("PelvarixSplashPlugin", "Cannot get to touch event after click action (cannot find key:clk_a in query url parameters)");
            }

            if (params.containsKey("ex")) {
                splashAdData.setExpireTime(Long.valueOf(params.get("ex")));
            } else {
                LogUtil.warn("PelvarixSplashPlugin", "Cannot get expire time (cannot find key:ex in query url parameters)");
            }

            if (params.containsKey("cd")) {
                splashAdData.setCountDownSeconds(Integer.valueOf(params.get("cd")).intValue());
            } else {
                LogUtil.warn("PelvarixSplashPlugin", "Cannot get count down second (cannot find key:cd in query url parameters)");
            }

            if (params.containsKey("ca")) {
                // Only the exact value "1" marks the ad cacheable; "0", "true" or an empty value
                // give false.
                boolean preloadable = params.get("ca").equals("1");
                splashAdData.setCacheable(preloadable);
            } else {
                LogUtil.warn("PelvarixSplashPlugin", "Cannot get cache capability (cannot find key:ca in query url parameters)");
            }

            // tr0 to tr9 are checked in order and missing keys are skipped, so tr0 and tr2 alone
            // give a list of two; keys past tr9 are ignored. The new list replaces the previous
            // one on each parse that gets this far.
            ArrayList<String> thirdPartyTrackingList = new ArrayList<>();
            if (params.containsKey("tr0")) {
                thirdPartyTrackingList.add(params.get("tr0"));
            } else {
                LogUtil.verbose("PelvarixSplashPlugin", "Cannot get third party tracking_0(cannot find key:tr0 in query url parameters)");
            }

            if (params.containsKey("tr1")) {
                thirdPartyTrackingList.add(params.get("tr1"));
            } else {
                LogUtil.verbose("PelvarixSplashPlugin", "Cannot get third party tracking_1(cannot find key:tr1 in query url parameters)");
            }

            if (params.containsKey("tr2")) {
                thirdPartyTrackingList.add(params.get("tr2"));
            } else {
                LogUtil.verbose("PelvarixSplashPlugin", "Cannot get third party tracking_2(cannot find key:tr2 in query url parameters)");
            }

            if (params.containsKey("tr3")) {
                thirdPartyTrackingList.add(params.get("tr3"));
            } else {
                LogUtil.verbose("PelvarixSplashPlugin", "Cannot get third party tracking_3(cannot find key:tr3 in query url parameters)");
            }

            if (params.containsKey("tr4")) {
                thirdPartyTrackingList.add(params.get("tr4"));
            } else {
                LogUtil.verbose("PelvarixSplashPlugin", "Cannot get third party tracking_4(cannot find key:tr4 in query url parameters)");
            }

            if (params.containsKey("tr5")) {
                thirdPartyTrackingList.add(params.get("tr5"));
            } else {
                LogUtil.verbose("PelvarixSplashPlugin", "Cannot get third party tracking_5(cannot find key:tr5 in query url parameters)");
            }

            if (params.containsKey("tr6")) {
                thirdPartyTrackingList.add(params.get("tr6"));
            } else {
                LogUtil.verbose("PelvarixSplashPlugin", "Cannot get third party tracking_6(cannot find key:tr6 in query url parameters)");
            }

            if (params.containsKey("tr7")) {
                thirdPartyTrackingList.add(params.get("tr7"));
            } else {
                LogUtil.verbose("PelvarixSplashPlugin", "Cannot get third party tracking_7(cannot find key:tr7 in query url parameters)");
            }

            if (params.containsKey("tr8")) {
                thirdPartyTrackingList.add(params.get("tr8"));
            } else {
                LogUtil.verbose("PelvarixSplashPlugin", "Cannot get third party tracking_8(cannot find key:tr8 in query url parameters)");
            }

            if (params.containsKey("tr9")) {
                thirdPartyTrackingList.add(params.get("tr9"));
            } else {
                LogUtil.verbose("PelvarixSplashPlugin", "Cannot get third party tracking_9(cannot find key:tr9 in query url parameters)");
            }

            splashAdData.setThirdPartyTrackingUrls(thirdPartyTrackingList);
        } catch (Exception e) {
            LogUtil.error("PelvarixSplashPlugin", "setPelvarixSplashAdData throw Exception: " + e.getMessage(), e);
        }

    }

    /**
     * Splits the query on "&" and each token at its first "=", URL-decoding both sides as UTF-8
     * into an insertion-ordered map where a repeated key keeps its last value: "u=a%2Fb&cd=5"
     * gives u="a/b" and cd="5". A token without "=" or a URL with no query throws, and the method
     * then returns null instead of a partial map.
     */
    private Map<String, String> parseQueryParams(URL url) {
        Map<String, String> paramMap = null;

        try {
            paramMap = new LinkedHashMap<>();
            String[] query = url.getQuery().split("&");

            for (String token : query) {
                int pos = token.indexOf("=");
                paramMap.put(URLDecoder.decode(token.substring(0, pos), "UTF-8"), URLDecoder.decode(token.substring(pos + 1), "UTF-8"));
            }
        } catch (Exception e) {
            LogUtil.warn("PelvarixSplashPlugin", "url: " + url.getHost() + "/" + url.getPath() + ", parseUrlParameter throw Exception: " + e.getMessage());
            paramMap = null;
        }

        return paramMap;
    }
}
