package app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.billing.ConnectivityUtils;
import app.compat.DeviceIdUtils;

/*
 * Firebase에서 제공되는 Google Analytics 사용을 위한 유틸리티 클래스
 */
public class Analytics {
    /**
     * Largest piece of the user ID passed under one gga_uid key.
     */
    private static final int GGA_USER_PROP_LENGTH = 24;

    // Firebase Analytics 객체를 가져온다.
    public static synchronized FirebaseAnalytics getAnalytics(Context context) {
        // Nothing is cached here; each call goes through FirebaseAnalytics.getInstance.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        return analytics;
    }

    // 사용자 프로퍼티 설정
    public static void setUserProperties(Context context) {
        FirebaseAnalytics mAnalytics = FirebaseAnalytics.getInstance(context);
        setGgaUserProperties(context, mAnalytics);
    }
    // 네트워크 연결 상태를 purchase_order_status 프로퍼티로 설정한 뒤 이벤트를 전송한다.
    public static void logPurchaseEvent(Context context, String event, Bundle itemDetails) {
        FirebaseAnalytics iAnalytics = Analytics.getAnalytics(context);

        // Either Wi-Fi or mobile counts as connected, passed as "1", otherwise "0".
        boolean connected = ConnectivityUtils.isWifiConnected(context) ||
                ConnectivityUtils.isMobileConnected(context);
        iAnalytics.setUserProperty("purchase_order_status", (connected?"1":"0"));
        iAnalytics.logEvent(event, itemDetails);
    }

    // 사용자 ID를 길이 제한에 맞춰 두 개의 사용자 프로퍼티로 나누어 설정한다.
    public static void setGgaUserProperties(Context context, FirebaseAnalytics analytics) {
        String userId = DeviceIdUtils.getUserId(context);
        // A null or empty user ID sends nothing for either key.
        if(!TextUtils.isEmpty(userId)) {
            int length = userId.length();
            if(length <= Analytics.GGA_USER_PROP_LENGTH) {
                // gga_uid_2 still gets an empty string, so both keys are passed for every
                // non-empty ID.
                analytics.setUserProperty("gga_uid_1", userId);
                analytics.setUserProperty("gga_uid_2", "");
            }
            else {
                // A 30-character ID gives its first 24 characters here and the last 6 below.
                analytics.setUserProperty("gga_uid_1", userId.substring(0, Analytics.GGA_USER_PROP_LENGTH));
                analytics.setUserProperty("gga_uid_2", userId.substring(Analytics.GGA_USER_PROP_LENGTH, length));
            }
        }
    }
    // 아이템 선택시 firebase로 로그를 전송한다.
    public static void logItemSelected(Context context, String event) {
        Analytics.logItemSelection(context, event, null, false);
    }

    // 아이템 선택시 firebase로 로그를 전송한다.(아이템 이름 추가)
    public static void logItemSelectedWithName(Context context, String event, String itemName) {
        Analytics.logItemSelection(context, event, itemName, false);
    }

    // 아이템 선택시 firebase로 로그를 전송한다.(아이템 이름 추가 및 그 외 세부적인 parameter)
    public static void logItemSelection(Context context, String event, String itemName, boolean withSession) {
        // True when itemName has text; null or empty sends a null Bundle and "itemSel" to Flurry.
        boolean isNameEmpty = !TextUtils.isEmpty(itemName);

        Bundle itemDetails = null;
        if (isNameEmpty) {
            itemDetails = new Bundle();
            itemDetails.putString("item_name", itemName);
        }
        Analytics.logPurchaseEvent(context, event, itemDetails);
        String defaultParameter = "itemSel";
        if (withSession) {
            // This path opens and closes a Flurry session around the single event.
            Analytics2.logFlurryEventWithSession(event, (isNameEmpty ? itemName : defaultParameter));
        }
        else {
            Analytics2.logFlurryEvent(event, (isNameEmpty ? itemName : defaultParameter));
        }
        if (isNameEmpty) {
            Analytics3.logEventWithExtra(context, "general", event, 1.0, itemName);
        }
        else {
            Analytics3.logEvent(context, "general", event, 1.0);
        }
    }
    //아이템 선택시 firebase로 로그를 전송한다.(아이템 이름 추가 및 그 외 세부적인 parameter - flurry event에서만 추가로사용)
    public static void logItemSelectionDetailed(Context context, String event, String itemName) {
        Analytics.logItemSelection(context, event, itemName, true);
    }
    // 화면 클래스 이름으로 이벤트를 전송하며, source가 있으면 함께 전송한다.
    public static void logScreenView(Context context, Class<?> screenClass) {
        String source = Analytics3.getEventName(context, screenClass);
        Bundle screenDetails = new Bundle();
        // With no source an empty Bundle is still sent, never null.
        if (source != null) {
            screenDetails.putString("source", source);
        }
        // The event name is the screen class's simple name, so renaming the class changes the
        // logged event.
        Analytics.logPurchaseEvent(context, screenClass.getSimpleName(), screenDetails);
    }

    public static void setExtraValueProperty(Context context, String value) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setUserProperty("extra_value", value);
    }
    // 이전 버전 사용자 프로퍼티 설정
    public static void setPreviousVersionProperty(Context context, String value) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setUserProperty("previous_version", value);
    }
}
