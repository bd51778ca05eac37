package com.pelmetro.callfilter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelmetro.callfilter.service.MainService;
import com.pelmetro.callfilter.util.LogWriter;
import com.pelmetro.callfilter.util.RegionHelper;
import app.compat.WelmeRaUpdater;
import com.pelmetro.callfilter.widget.BlockNotificationHelper;
import com.pelmetro.callfilter.widget.FeatureGate;
import com.pelmetro.callfilter.widget.ForceReportScheduler;
import com.pelmetro.callfilter.widget.prefs.Prefs;
import com.pelmetro.callfilter.widget.stats.BlockCountHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    private static final String logTag = PushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, MainService.class);
        context.startService(serviceIntent);

        if (intent != null) {

            boolean isPushAction = "kuma.push".equals(intent.getAction());

            try {

                if (isPushAction) {
                    JSONObject codeBody = new JSONObject(intent.getStringExtra("com.pelmetro.push"));
                    String sId = codeBody.getString("id");

                    BlockCountHelper.logEvent(sId, "push_receive");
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
                            BlockNotificationHelper.showNavigationNotification(context, notification.optString("title"),
                                    notification.optString("message"), notification.optString("link"),
                                    notification.optString("image"), sId);
                        } else if ("LOCKER".equals(sType)) {
                        }
                    }

                    String sCustom = codeBody.optString("custom");
                    if (!TextUtils.isEmpty(sCustom)) {
                        JSONObject custom = new JSONObject(sCustom);
                        if (!custom.isNull("kuma")) {
                            if (RegionHelper.isHongKongRegion()) {
                                try {
                                    JSONObject hkData = custom.getJSONObject("kuma");
                                    boolean hasWelmera = !hkData.isNull("welmera");
                                    boolean hasHotlist = !hkData.isNull("hotlist");
                                    boolean hasForceReport = !hkData.isNull("forceReport");
                                    if (hasForceReport) {
                                        JSONObject forceReport = hkData.getJSONObject("forceReport");
                                        long durationInMs = forceReport.getLong("durationInMs");
                                        ForceReportScheduler.schedule(durationInMs);
                                    }
                                    if (hasHotlist) {
                                        JSONObject hotlist = hkData.getJSONObject("hotlist");
                                        long receiveVer = !hotlist.isNull("ts") ? hotlist.getLong("ts") : 0;
                                        long currentVer = Prefs.getInstance().getLong("hlDbVersion");
                                        LogWriter.getInstance().log(logTag, "[onReceiver] key is hotlist, receiveVer: "
                                                + receiveVer + ", currentVer: " + currentVer);

                                        if (receiveVer != currentVer) {
                                            if (FeatureGate.isEnabled() || Prefs.getInstance().getInt("showChargingScreen") == 1) {
                                                WelmeRaUpdater.updateHotlist(context);
                                            } else {
                                                int dbCount = !hotlist.isNull("db_count") ? hotlist.getInt("db_count") : 0;
                                                int hlReport = !hotlist.isNull("hl_report") ? hotlist.getInt("hl_report") : 0;
                                                Prefs.getInstance().putInt("hlReportCount", hlReport);
                                                Prefs.getInstance().putInt("hlDbCount", dbCount);
                                                Prefs.getInstance().putLong("hlDbVersion", receiveVer);
                                            }
                                        }
                                    }

                                    if (hasWelmera) {
                                        LogWriter.getInstance().log(logTag, "[onReceiver] key is hk welmera");
                                        JSONObject welmera = hkData.getJSONObject("welmera");
                                        long version = welmera.getLong("v");
                                        WelmeRaUpdater.updateWelmeRa(context, version);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                LogWriter.getInstance().log(logTag, "[onReceive] key is hk push, but the region is: "
                                        + RegionHelper.getRegion());
                            }
                        } else if (!custom.isNull("wc")) {
                            if (RegionHelper.isHongKongRegion()) {
                                LogWriter.getInstance().log(logTag, "[onReceive] key is wc welmera, but the region is: "
                                        + RegionHelper.getRegion());
                            } else {
                                try {
                                    JSONObject wcData = custom.getJSONObject("wc");
                                    boolean hasWelmera = !wcData.isNull("welmera");

                                    if (hasWelmera) {
                                        LogWriter.getInstance().log(logTag, "[onReceiver] key is wc welmera");
                                        JSONObject welmera = wcData.getJSONObject("welmera");
                                        long version = welmera.getLong("v");
                                        WelmeRaUpdater.updateWelmeRa(context, version);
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

                                Bundle bundle = new Bundle();
                                bundle.putBoolean("intent_show_system_share_ui", true);
                                bundle.putString("extra_share_title", shareTitle);
                                bundle.putString("extra_share_message", shareMessage);

                                BlockNotificationHelper.showShareNotification(context, title, message, bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
