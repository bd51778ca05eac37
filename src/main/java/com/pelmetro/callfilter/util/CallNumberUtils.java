package com.pelmetro.callfilter.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.pelmetro.callfilter.MyApplication;

import java.util.Locale;

import app.compat.AppInfo;

/**
 * Phone-number helpers shared by the lookups and the stores. Numbers are keyed by their E.164 form
 * in the user's region; a number that is not a valid phone number there is kept as given, so
 * prefix rules such as "0800*" keep their text.
 */
public class CallNumberUtils {

    public enum PhoneNumberType {
        CALL
    }

    public static String toE164(String number) {
        // Null and "" come back unchanged.
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        // Null means the number is not valid for the region, so text such as "0800*" is returned
        // as it came.
        String e164 = PhoneNumberUtils.formatNumberToE164(number, AppInfo.getRegion());
        return e164 != null ? e164 : number;
    }

    /**
     * The number in E.164 for the given region ("hk"); a number that already starts with the
     * region's calling code (such as "85291234567") is read as international. A number that is not
     * valid either way is kept as given.
     */
    public static String formatE164(String number, String region) {
        // Locale.ROOT keeps the upper-casing independent of the device language. region must not
        // be null.
        String country = region.toUpperCase(Locale.ROOT);
        String e164 = PhoneNumberUtils.formatNumberToE164(number, country);
        if (e164 == null) {
            // Retried as international. For example "85291234567" with "hk" becomes
            // "+85291234567".
            e164 = PhoneNumberUtils.formatNumberToE164("+" + number, country);
        }
        return e164 != null ? e164 : number;
    }

    /**
     * The number the SIM reports for this device, or "" when it gives none or may not be read.
     */
    public static String getDeviceNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) MyApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number may return null. Without phone-state permission it throws
            // SecurityException, caught below.
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * A call number is hidden when the caller withheld it: no number, or one without any digit
     * (for example "Private" or "Unknown"), or the negative presentation codes of the call log.
     */
    public static boolean isHiddenNumber(String number, PhoneNumberType type) {
        // type is not read, so every type gets the same rule. Presentation codes such as "-1"
        // count as hidden.
        if (TextUtils.isEmpty(number) || number.startsWith("-")) {
            return true;
        }
        // One digit anywhere is enough to count as shown.
        for (int i = 0; i < number.length(); i++) {
            if (Character.isDigit(number.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The number as the user's region writes it, for display; a number that cannot be formatted
     * is shown as given.
     */
    public static String formatNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        String formatted = PhoneNumberUtils.formatNumber(number, AppInfo.getRegion());
        return formatted != null ? formatted : number;
    }

    /**
     * The dialable characters of the number (digits, '+', '*', '#'); a hidden number is kept as
     * given, so it stays recognisable as hidden.
     */
    public static String normalizeNumber(String number) {
        if (isHiddenNumber(number, PhoneNumberType.CALL)) {
            return number;
        }
        return PhoneNumberUtils.normalizeNumber(number);
    }

    /** An international (IDD) call: its E.164 form has another country code than the user's region. */
    public static boolean isIddNumber(String number) {
        String e164 = toE164(number);
        // toE164 returns invalid input unchanged. Without a leading '+', the number is not E.164
        // and not counted as IDD.
        if (TextUtils.isEmpty(e164) || !e164.startsWith("+")) {
            return false;
        }
        // Country codes are prefix-free, so a prefix test is enough. For example, with home 852,
        // "+852..." is home and "+86..." is IDD. An unknown region gives 0, and then every E.164
        // number counts as IDD.
        int home = PhoneNumberUtil.getInstance().getCountryCodeForRegion(AppInfo.getRegion());
        return !e164.startsWith("+" + home);
    }

    /** The number for notifications: formatted, or empty for a withheld number. */
    public static String formatDisplayNumber(String number) {
        return isHiddenNumber(number, PhoneNumberType.CALL) ? "" : formatNumber(number);
    }

    /** Opens the dialer with the number. */
    public static void dial(Context context, String number) {
        // Encoded so '#' and other reserved characters reach the dialer instead of ending the URI.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)));
        // Needed when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
