/*
 * Handles push broadcasts by starting MainService first. For the "kuma.push" action it then parses
 * the JSON payload in the "com.pelmetro.push" extra and logs a receive event with the payload's
 * id. The payload has three optional sections, message, notification and custom, and each is read
 * as text and parsed on its own. A NAVIGATION notification shows a deep-link notification, while
 * custom drives region-dependent data updates (force report, hotlist version, welmera version) or
 * a share notification. Parsing errors are caught, so they end the handling quietly.
 */
package com.pelmetro.callfilter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelmetro.callfilter.service.MainService;
import com.pelmetro.callfilter.util.LogWriter;
import app.compat.AppInfo;
import app.compat.WelmeRaUpdater;
import app.analytics.Analytics3;
import app.helpers.DeviceEnvironment;
import app.helpers.ForceReportHelper;
import app.helpers.NotificationHelper;
import app.list.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    private static final String logTag = PushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // MainService is started for every broadcast, even one with a null intent or another
        // action, before any payload is parsed.
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, MainService.class);
        context.startService(serviceIntent);

        if (intent != null) {

            boolean isPushAction = "kuma.push".equals(intent.getAction());

            try {

                if (isPushAction) {
                    // A missing extra or bad JSON throws here, and a missing "id" throws on the
                    // next line; the outer catch then drops the whole push, so no analytics event
                    // is logged.
                    JSONObject codeBody = new JSONObject(intent.getStringExtra("com.pelmetro.push"));
                    String sId = codeBody.getString("id");

                    Analytics3.logEventDefault(context, sId, "push_receive");
                    // optString returns "" for an absent key, so each of the three sections below
                    // is skipped when absent; a JSON object value yields its text, which is then
                    // parsed again.
                    String sMessage = codeBody.optString("message");
                    if (!TextUtils.isEmpty(sMessage)) {
                        JSONObject message = new JSONObject(sMessage);
                        String sType = message.optString("type");
                        if ("OFF".equals(sType)) {
                        } else if ("NEWSFEED".equals(sType)) {
                        } else if ("DIALOG".equals(sType)) {
                        } else if ("EMBEDDED".equals(sType)) {
                        }
                    }

                    String sNotification = codeBody.optString("notification");
                    if (!TextUtils.isEmpty(sNotification)) {
                        JSONObject notification = new JSONObject(sNotification);
                        String sType = notification.optString("type");
                        if ("OFF".equals(sType)) {
                        } else if ("NAVIGATION".equals(sType)) {
                            // Only NAVIGATION produces output here: a deep-link notification that
                            // carries the push id, with absent fields passed as empty strings.
                            NotificationHelper.showDeepLinkNotification(context, notification.optString("title"),
                                    notification.optString("message"), notification.optString("link"),
                                    notification.optString("image"), sId);
                        } else if ("LOCKER".equals(sType)) {
                        }
                    }

                    String sCustom = codeBody.optString("custom");
                    if (!TextUtils.isEmpty(sCustom)) {
                        JSONObject custom = new JSONObject(sCustom);
                        // Only the first present key among kuma, wc and share is handled. kuma is
                        // acted on only in the Hong Kong region and wc only outside it; in the
                        // other region the push is only logged.
                        if (!custom.isNull("kuma")) {
                            if (AppInfo.isHongKongRegion()) {
                                // One try covers forceReport, hotlist and welmera in that order,
                                // so a failure in an earlier one, such as a forceReport without
                                // durationInMs, skips the later ones.
                                try {
                                    JSONObject hkData = custom.getJSONObject("kuma");
                                    boolean hasWelmera = !hkData.isNull("welmera");
                                    boolean hasHotlist = !hkData.isNull("hotlist");
                                    boolean hasForceReport = !hkData.isNull("forceReport");
                                    if (hasForceReport) {
                                        JSONObject forceReport = hkData.getJSONObject("forceReport");
                                        long durationInMs = forceReport.getLong("durationInMs");
                                        ForceReportHelper.startForceReport(durationInMs);
                                    }
                                    if (hasHotlist) {
                                        JSONObject hotlist = hkData.getJSONObject("hotlist");
                                        // An absent or null ts counts as version 0. Example: ts 5
                                        // against a stored hlDbVersion of 3 differs, so one of the
                                        // two branches below runs; equal versions do nothing.
                                        long receiveVer = !hotlist.isNull("ts") ? hotlist.getLong("ts") : 0;
                                        long currentVer = AppSettings.getInstance().getLong("hlDbVersion");
                                        LogWriter.getInstance().writeLog(logTag, "[onReceiver] key is hotlist, receiveVer: "
                                                + receiveVer + ", currentVer: " + currentVer);

                                        if (receiveVer != currentVer) {
                                            // When the app is activated or showChargingScreen is
                                            // 1, an update is started and nothing is stored here.
                                            // Otherwise the counts and the received version are
                                            // saved, so a repeated push with the same ts becomes a
                                            // no-op.
                                            if (DeviceEnvironment.isAppActivated() || AppSettings.getInstance().getInt("showChargingScreen") == 1) {
                                                WelmeRaUpdater.startUpdateIfHk(context);
                                            } else {
                                                // db_count and hl_report default to 0 when absent or
                                                // null.
                                                int dbCount = !hotlist.isNull("db_count") ? hotlist.getInt("db_count") : 0;
                                                int hlReport = !hotlist.isNull("hl_report") ? hotlist.getInt("hl_report") : 0;
                                                AppSettings.getInstance().putInt2("hlReportCount", hlReport);
                                                AppSettings.getInstance().putInt2("hlDbCount", dbCount);
                                                AppSettings.getInstance().putLong2("hlDbVersion", receiveVer);
                                            }
                                        }
                                    }

                                    if (hasWelmera) {
                                        LogWriter.getInstance().writeLog(logTag, "[onReceiver] key is hk welmera");
                                        JSONObject welmera = hkData.getJSONObject("welmera");
                                        // v is required; without it getLong throws and the catch
                                        // below ends this branch.
                                        long version = welmera.getLong("v");
                                        WelmeRaUpdater.updateWelmeRaIfNeeded(context, version, true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                LogWriter.getInstance().writeLog(logTag, "[onReceive] key is hk push, but the region is: "
                                        + AppInfo.getRegion());
                            }
                        } else if (!custom.isNull("wc")) {
                            if (AppInfo.isHongKongRegion()) {
                                LogWriter.getInstance().writeLog(logTag, "[onReceive] key is wc welmera, but the region is: "
                                        + AppInfo.getRegion());
                            } else {
                                try {
                                    // This catch takes only JSONException; any other exception
                                    // reaches the outer catch, which also ends processing.
                                    JSONObject wcData = custom.getJSONObject("wc");
                                    boolean hasWelmera = !wcData.isNull("welmera");

                                    if (hasWelmera) {
                                        LogWriter.getInstance().writeLog(logTag, "[onReceiver] key is wc welmera");
                                        JSONObject welmera = wcData.getJSONObject("welmera");
                                        long version = welmera.getLong("v");
                                        WelmeRaUpdater.updateWelmeRaIfNeeded(context, version, true);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (!custom.isNull("share")) {
                            try {
                                JSONObject share = custom.getJSONObject("share");
                                String title = share.optString("title");
                                String message = share.optString("message");
                                String shareTitle = share.optString("share_title");
                                String shareMessage = share.optString("share_message");

                                // The bundle asks the notification for the system share UI and
                                // carries the share texts; absent fields arrive as empty strings
                                // through optString.
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("intent_show_system_share_ui", true);
                                bundle.putString("extra_share_title", shareTitle);
                                bundle.putString("extra_share_message", shareMessage);

                                NotificationHelper.showNotification(context, title, message, null, bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure is printed and swallowed so the receiver returns normally; work
                // already done, such as a shown notification or a stored setting, stays.
                e.printStackTrace();
            }
        }
    }
}
