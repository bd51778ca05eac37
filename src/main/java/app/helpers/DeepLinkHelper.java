package app.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelmetro.callfilter.MainActivity;
import com.pelmetro.callfilter.activity.PromoActivity;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;

import app.compat.AppLogger;
import app.compat.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics3;

public class DeepLinkHelper {
    public static final String logTag = "d";

    public static Intent resolveIntent(Context context, Uri data) {
        if (data == null) {
            return null;
        }
        String scheme = data.getScheme();
        String host = data.getHost();
        String payload = data.getQueryParameter("jsonaction");
        String type = data.getQueryParameter("page");
        String action = data.getQueryParameter("action");
        Intent i = null;

        if ("calldefend".equals(scheme)) {
            if ("goto".equals(host)) {
                if ("webview".equals(type)) {
                    String url = null;
                    if (!TextUtils.isEmpty(payload)) {
                        try {
                            JSONObject json = new JSONObject(payload);
                            // A missing link key gives an empty string, while malformed JSON
                            // leaves url null; either value is still passed to createWebIntent.
                            url = json.optString("link", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    i = AppUtils.createWebIntent(context, url, 0, true, true, false);
                } else if ("calllog".equals(type)) {
                    i = new Intent();
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.setClass(context, MainActivity.class);
                    i.putExtra("extra_caller", 1);
                } else if ("callfilter".equals(type)) {
                    i = new Intent();
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.setClass(context, MainActivity.class);
                    // Unlike the calllog page, callfilter forwards the raw action query parameter,
                    // which is null when the URI has none.
                    i.putExtra("action", action);
                    i.putExtra("extra_caller", 1);
                } else if ("reportSetting".equals(type)) {
                    i = new Intent();
                    i.setClass(context, SingleFragmentActivity.class);
                    i.putExtra("extra_fragment_type", 17);
                } else if ("advsetting".equals(type)) {
                    i = new Intent();
                    i.setClass(context, SingleFragmentActivity.class);
                    i.putExtra("extra_fragment_type", 1);
                    if (!TextUtils.isEmpty(payload)) {
                        try {
                            JSONObject json = new JSONObject(payload);

                            // Each key is optional. A value that cannot be read as the requested
                            // type throws, which skips the remaining extras but still returns the
                            // Intent.
                            if (json.has("scrollto")) {
                                String key = json.getString("scrollto");
                                i.putExtra("extra_scoll_to_setting", key);
                            }

                            if (json.has("auto_enable")) {
                                int value = json.getInt("auto_enable");
                                i.putExtra("extra_auto_enable_setting", value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if ("promo_code".equals(type)) {
                    i = new Intent(context, PromoActivity.class);
                    i.putExtra("action_key", payload);
                } else if ("home".equals(type)) {
                    i = new Intent(context, MainActivity.class);
                }
            }
        } else {
            // Uri.EMPTY is compared by reference, so only that shared instance is excluded; every
            // other URI opens through ACTION_VIEW.
            if (data != Uri.EMPTY) {
                i = new Intent(Intent.ACTION_VIEW, data);
            }
        }
        return i;
    }

    public static void handleDeepLinkBroadcast(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Uri data = intent.getData();

        // A cancel broadcast only records the dismissal and never opens a screen.
        if ("com.pelmetro.callfilter.deeplink_cancel_broadcast".equals(intent.getAction())) {
            if (intent.hasExtra("id")) {
                String analyticsLabel = intent.getStringExtra("id");
                Analytics3.logEventDefault(context, analyticsLabel, "push_ncancel");
            }
            return;
        }

        if (!"com.pelmetro.callfilter.deeplink_broadcast".equals(intent.getAction())) {
            return;
        }

        if (intent.hasExtra("id")) {
            String analyticsLabel = intent.getStringExtra("id");
            Analytics3.logEventDefault(context, analyticsLabel, "push_nclick");
        }
        // Analytics are recorded before the intro check, so clicks are counted even when no screen
        // opens.
        Analytics3.trackFcmClick();

        if (!AppUtils.hasPassedIntro(context)) {
            return;
        }

        final Intent i = resolveIntent(context, data);

        if (i == null) {
            AppLogger.logDebug(logTag, "[onReceive] can not get deeplink intent");
            return;
        }

        // setFlags replaces the flags that resolveIntent added. NEW_TASK lets startActivity run
        // from a Context that may not be an Activity. SINGLE_TOP together with CLEAR_TOP reuses an
        // existing instance of the target.
        i.setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // Start failures, such as no Activity matching a view Intent, are logged instead of
            // being thrown to the caller.
            context.startActivity(i);
        } catch (Exception e) {
            AppLogger.logError(logTag, e.toString());
        }
    }
}
