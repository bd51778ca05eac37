/*
 * Works out which country the app runs as, from the SIM and network country codes, the default
 * locale, a settings override and a value cached on the application object. getRegion reads SIM,
 * then network, then locale, and returns that code unchanged apart from upper-casing.
 * resolveRegion first honours the "forceUseHkVersion" setting, then the cached session key, and
 * otherwise runs the same chain. It narrows anything but JP or GB to HK and caches the result
 * through setSessionKey. The HK, JP and GB checks, the hotlist gate and the report and
 * full-version gates all go through resolveRegion; isHongKongSim uses getRegion.
 */
package app.compat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelmetro.callfilter.MyApplication;

import java.util.Locale;

import app.list.AppSettings;

public class AppInfo {
    public static final Locale HONG_KONG_LOCALE = new Locale("zh", "HK");

    public static String getNetworkCountry() {
        String iso = ((TelephonyManager) MyApplication.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        // getNetworkCountryIso can return null, so callers get an empty string instead.
        return iso != null ? iso : "";
    }

    public static String getRegion() {
        TelephonyManager tm = (TelephonyManager) MyApplication.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        String region;
        // getSimCountryIso is read twice, once for the test and once for the value. The order of
        // preference is SIM, then network, then locale; for example, a SIM code "hk" gives "HK".
        // An empty locale country gives an empty region.
        if (!TextUtils.isEmpty(tm.getSimCountryIso())) {
            region = tm.getSimCountryIso().toUpperCase(Locale.US);
        } else if (!TextUtils.isEmpty(tm.getNetworkCountryIso())) {
            region = tm.getNetworkCountryIso().toUpperCase(Locale.US);
        } else {
            region = getLocaleCountry().toUpperCase(Locale.US);
        }

        return region.toUpperCase(Locale.US);
    }

    /**
     * When the flag is off, this returns the raw code from getRegion, which can be any country.
     * When it is on, the code is narrowed to HK, JP or GB.
     */
    public static String getEffectiveRegion() {
        if (FeatureFlags.isEnabled()) {
            return resolveRegion();
        }
        return getRegion();
    }

    public static String resolveRegion() {
        // The override wins over everything, including the cache, and it is not written into the
        // session key. Turning the setting off therefore brings back the cached or detected
        // region.
        String region = AppSettings.getInstance().getBool("forceUseHkVersion") ? "HK" : null;
        if (region != null) {
            return region;
        }

        Context context = MyApplication.getContext();
        MyApplication app = (MyApplication) context.getApplicationContext();

        // A non-null session key is returned upper-cased without reading telephony again.
        if (app.getSessionKey() != null) {
            return app.getSessionKey().toUpperCase(Locale.US);
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String selectedRegion = null;

        if (!TextUtils.isEmpty(tm.getSimCountryIso())) {
            selectedRegion = tm.getSimCountryIso().toUpperCase(Locale.US);
        } else if (!TextUtils.isEmpty(tm.getNetworkCountryIso())) {
            selectedRegion = tm.getNetworkCountryIso().toUpperCase(Locale.US);
        } else {
            selectedRegion = getLocaleCountry().toUpperCase(Locale.US);
        }

        // Any other result becomes HK. For example, SIM "us" gives "US" and then "HK", SIM "jp"
        // stays "JP", and an empty locale country also ends as "HK".
        if (!"JP".equals(selectedRegion) && !"GB".equals(selectedRegion)) {
            selectedRegion = "HK";
        }

        // Caching on the application object means later calls skip telephony for as long as that
        // object keeps the key.
        app.setSessionKey(selectedRegion);
        return selectedRegion.toUpperCase(Locale.US);
    }

    public static String getLocaleCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getSimCountry() {
        String iso = ((TelephonyManager) MyApplication.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        return iso != null ? iso : "";
    }

    public static boolean isHongKongSim() {
        // This uses the un-narrowed region, so a US SIM gives false here while isHongKongRegion
        // gives true.
        return "HK".equalsIgnoreCase(getRegion());
    }

    public static boolean isHongKongRegion() {
        return "HK".equalsIgnoreCase(resolveRegion());
    }

    public static boolean isJapanRegion() {
        return "JP".equalsIgnoreCase(resolveRegion());
    }

    public static boolean isUkRegion() {
        return "GB".equalsIgnoreCase(resolveRegion());
    }

    /**
     * True when Google Play installed this app.
     */
    public static boolean isGooglePlay() {
        Context context = MyApplication.getContext();
        // The installer name is null for an app that no store installed; calling equals on the
        // literal keeps that case false.
        return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    /**
     * The real-time hotlist exists for the Hong Kong region only.
     */
    public static boolean isRealTimeSupported() {
        return isHongKongRegion();
    }

    public static boolean isHotlistEnabled() {
        // Both conditions must hold: the region must be HK and the real-time protection setting
        // must be on.
        return isRealTimeSupported() && AppSettings.getInstance().getBool("enableRealTimeProtect");
    }

    public static boolean isDebug() {
        // Tests the FLAG_DEBUGGABLE bit of the installed application's flags.
        return (MyApplication.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The place a report is filed under: the app's region. */
    public static String getCity() {
        // Returns the narrowed region code itself, for example "HK".
        return resolveRegion();
    }

    /** The HK report carries the industry and a description besides the name. */
    public static boolean isFullReportEnabled() {
        return isHongKongRegion();
    }

    /** The report entries of the block history menu lead to the HK report and number search. */
    public static boolean isReportEnabled() {
        return isHongKongRegion();
    }

    /** The Hong Kong version is the full one: it adds the reports and the online number search. */
    public static boolean isFullVersion() {
        return isHongKongRegion();
    }
}
