/*
 * Static helpers for an Android call-filtering app, covering several areas. They launch screens:
 * an in-app web page or an outside browser, the store listing, phone calls, the share sheet and a
 * fragment host. They start background services, keep plan-dependent settings in the AppSettings
 * preferences in step with the device's activation state, and track whether the intro was passed.
 * The intro is tracked through a "pass_intro" file whose existence is cached in introState, which
 * the create and delete helpers keep updated. Network helpers (downloadFileWithHeaders,
 * fetchJsonWithHeaders) block until the transfer ends, so Android requires them off the main
 * thread; they report failure as false or null rather than throwing.
 */
package app.compat;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.lockscreen.service.ChargingLockScreenService;
import com.pelmetro.callfilter.service.BaseForegroundService;
import com.pelmetro.callfilter.service.RoutineJobIntentService;
import com.pelmetro.callfilter.verification.number.NumberVerifyActivity;
import com.pelmetro.callfilter.service.RoutineTaskService;
import com.pelmetro.callfilter.service.UpdateService;
import com.pelmetro.callfilter.util.AppUtil;
import com.pelmetro.callfilter.util.OJni;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import auth.AccountStore;
import app.helpers.DeviceEnvironment;
import app.list.AppSettings;
import app.prefs.TimeStore;
import app.billing.ConnectivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AppUtils {

    public static final String logTag = AppUtils.class.getSimpleName();

    /**
     * Reads the installed package's version code, falling back to 0 if the package lookup throws.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Same lookup as getVersionCode but for the version name; any failure yields an empty string.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Only https URLs open inside the app, in SingleFragmentActivity with fragment type 10 and the
     * title, JavaScript and menu options as extras. Any other scheme, including plain http, gets
     * an ACTION_VIEW intent so an outside handler opens it. The title extra is added only for
     * titleId > 0, so passing 0 leaves the page untitled.
     */
    public static Intent createWebIntent(Context context, String url, int titleId, boolean showNormalMenu, boolean javascriptEnabled, boolean intro) {
        Intent intent = new Intent();

        if (URLUtil.isHttpsUrl(url)) {
            intent.setClass(context, SingleFragmentActivity.class);
            intent.putExtra("extra_fragment_type", 10);
            intent.putExtra("extra_is_intro_proceeding", intro);
            if (titleId > 0) {
                intent.putExtra("extra_title_id", titleId);
            }
            intent.putExtra("extra_url", url);
            intent.putExtra("extra_enable_javascript", javascriptEnabled);
            intent.putExtra("extra_show_native_browser_menu", showNormalMenu);
            //noinspection UnnecessaryReturnStatement
            return intent;
        } else {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }
        return intent;
    }

    /**
     * createStoreIntent adds FLAG_ACTIVITY_NEW_TASK, so this works from a non-Activity context
     * too.
     */
    public static void openAppInStore(Context context) {
        context.startActivity(createStoreIntent(context, context.getPackageName()));
    }

    /**
     * Only the four subscription plan ids trigger a resync of plan-dependent settings; any other
     * name is ignored.
     */
    public static void onPlanPurchased(String planName) {
        if (planName.equals("cd_monthly_2021")
                || planName.equals("cd_yearly_2021")
                || planName.equals("calldefender_monthly_plan")
                || planName.equals("calldefender_yearly_plan")
                ) {
            syncPlanSettings();
        }
    }

    /**
     * Subscription ids apply the subscription defaults, "fullversion" applies only the
     * update-period default, and any other type changes nothing.
     */
    public static void applyPlanChange(String type, String from, long purchaseTime) {
        if (type.equals("cd_monthly_2021")
                || type.equals("cd_yearly_2021")
                || type.equals("calldefender_monthly_plan")
                || type.equals("calldefender_yearly_plan")
                ) {
            setSubscriptionDefaults();
        } else if (type.equals("fullversion")) {
            setFullVersionDefaults();
        }
    }

    @TargetApi(17)
    public static boolean hasSoftNavigationBar(final WindowManager windowManager) {
        if (windowManager == null) {
            return false;
        }
        final Display display = windowManager.getDefaultDisplay();

        if (display == null) {
            return false;
        }
        final DisplayMetrics realDisplayMetrics = new DisplayMetrics();

        display.getRealMetrics(realDisplayMetrics);

        final int realHeight = realDisplayMetrics.heightPixels;

        final DisplayMetrics displayMetrics = new DisplayMetrics();

        display.getMetrics(displayMetrics);

        final int displayHeight = displayMetrics.heightPixels;

        return realHeight > displayHeight;
    }

    /**
     * On API 17 and later the height comparison is used. On API 14–16 a soft bar is inferred from
     * the absence of a permanent menu key. Older releases always report false.
     */
    public static boolean hasSoftNavigationBarCompat(final Context context) {
        if (SdkVersion.isJellyBeanMr1OrLater()) {
            final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            return hasSoftNavigationBar(windowManager);
        } else if (SdkVersion.isIceCreamSandwichOrLater()) {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            return !hasMenuKey;
        }
        return false;
    }

    /**
     * Check if Google Play Services is installed
     */
    public static boolean isPlayServicesAvailable() {
        // SERVICE_VERSION_UPDATE_REQUIRED still counts as available because the services are
        // installed, only outdated; every other non-success code returns false.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MyApplication.getAppContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (resultCode != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Caches the intro check: 0 means not yet read from disk, 1 means the pass_intro file exists,
     * -1 means it does not.
     */
    public static int introState = 0;

    /**
     * Touches the file system only on the first call while introState is 0; later calls answer
     * from the cached value until the flag helpers change it.
     */
    public static boolean hasPassedIntro(Context context) {
        if (introState == 0) {
            File pass = new File(context.getFilesDir(), "pass_intro");
            if (pass.exists()) {
                introState = 1;
            } else {
                introState = -1;
            }
        }
        return (introState > 0);
    }

    public static boolean isNewUser() {
        return AppSettings.getInstance().getBool("kuma_is_new_user");
    }

    public static boolean hasStoredTime() {
        // An upgrade time of 0 means none was stored.
        return TimeStore.getUpgradeTime() != 0L;
    }

    public static void openWebPage(Context context, String url, int titleResId, boolean intro) {
        // Opens the page with the outside-browser menu and JavaScript both turned off.
        startWebActivity(context, url, titleResId, false, false, intro);
    }

    public static void startWebActivity(Context context, String url, int titleId, boolean showNormalMenu, boolean javascriptEnabled, boolean intro) {
        context.startActivity(createWebIntent(context, url, titleId, showNormalMenu, javascriptEnabled, intro));
    }

    public static void startWebActivityNoTitle(Context context, String url, boolean showNormalMenu, boolean javascriptEnabled, boolean intro) {
        // Passing titleId 0 makes createWebIntent skip the title extra.
        startWebActivity(context, url, 0, showNormalMenu, javascriptEnabled, intro);
    }

    /**
     * Returns false without dialing when CALL_PHONE is not granted. true only means the dial was
     * dispatched, not that a call connected.
     */
    public static boolean callIfPermitted(Context context, String phoneNumber, boolean devicePhoto, int simSlot) {
        AppLogger.logInfo("Utils", "!!!performCallAction " + phoneNumber);
        if (PermissionHelper.isPermissionGranted(Manifest.permission.CALL_PHONE)) {
            dialPhoneAsync(context, phoneNumber, simSlot);
            return true;
        }
        return false;
    }

    public static boolean callVoicemail(Context context) {
        if (PermissionHelper.isPermissionGranted(Manifest.permission.CALL_PHONE)) {
            // A voicemail URI with an empty number asks the dialer to call the voicemail box
            // directly.
            context.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("voicemail", "", null)));
            return true;
        }
        return false;
    }

    public static void resetAndRestart(Context context) {
        // The flag is deleted before the restart so the new launch sees the intro as not passed.
        deletePassIntroFlag(context);
        restartProcess(context);
    }

    public static void restartAppDelayed(final Context context, long delay) {
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, normally the main thread. After the delay the launcher intent starts with the task
        // cleared, but the process is not killed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        }, delay);
    }

    public static void deletePassIntroFlag(Context context) {
        // The stored number-verification group is cleared together with the flag, so a reset also
        // forgets verification.
        AppUtil.clearAbGroup("number_verify_success");
        File pass = new File(context.getFilesDir(), "pass_intro");
        try {
            if (pass.exists()) {
                pass.delete();
            }
            // The cache is set to -1 even if the file was already missing, so hasPassedIntro
            // reports false without re-checking the disk.
            introState = -1;
        } catch (Exception ignored) {
        }
    }

    public static void restartProcess(final Context context) {
        // After 300 ms the launch activity starts in a cleared task and then signal 9 (SIGKILL)
        // ends this process. A fresh process therefore re-reads all static state, including
        // introState.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                android.os.Process.sendSignal(android.os.Process.myPid(), 9);
            }
        }, 300L);
    }

    /**
     * When the file is newly created, introState becomes 1 so the cached check agrees with the
     * disk without a re-read.
     */
    public static void createPassIntroFlag(Context context) {
        File pass = new File(context.getFilesDir(), "pass_intro");
        if (!pass.exists()) {
            try {
                pass.createNewFile();
                introState = 1;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void shareText(Context context, String subject, String text) {
        // Create the text message with a string
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser title falls back to the app name when subject is null or empty.
        Intent intent = Intent.createChooser(sendIntent, TextUtils.isEmpty(subject) ? context.getString(R.string.app_name) : subject);
        // Verify the intent will resolve to at least one activity
        if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
            // NEW_TASK is set because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * A live Activity starts the intent directly and a finishing or destroyed Activity is refused.
     * Any other non-null context gets NEW_TASK added and starts it. A null context returns false.
     */
    public static boolean startActivityIfAlive(Context context, Intent intent) {
        boolean allowStart = isContextAlive(context);

        // Non-activity contexts may start the activity in a new task
        if (!allowStart) {
            if (context != null && !(context instanceof Activity)) {
                allowStart = true;
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        if (allowStart) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static boolean startActivityClass(Context context, Class<? extends Activity> activityClass) {
        if (context != null) {
            // Delegates the liveness and NEW_TASK handling to startActivityIfAlive.
            return startActivityIfAlive(context, new Intent(context, activityClass));
        }
        return false;
    }

    public static void startChargingLockCheck(Context context) {
        // Asks ChargingLockScreenService to check its state through the shared foreground-service
        // starter; the service decides what happens next.
        Intent intent = new Intent();
        intent.setClass(context, ChargingLockScreenService.class);
        intent.setAction("com.pelmetro.callfilter.check_state");
        BaseForegroundService.startService(context, intent);
    }

    /**
     * Tells the app's own receivers that a mode was switched on or off: a local broadcast of
     * action with the new state in "extra_is_enable" (the extra the quiet mode page reads).
     */
    public static void sendBroadcast(Context context, String action, boolean enable) {
        Intent intent = new Intent(action);
        intent.putExtra("extra_is_enable", enable);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void callPhone(Context context, String number, int simSlot) {
        // The SIM slot is passed through unchanged to dialPhone.
        dialPhone(context, number, simSlot);
    }

    /**
     * Enqueues the routine check as a job, starts the update service, then asks RoutineTaskService
     * to sync settings, in that order.
     */
    public static void startBackgroundServices(Context context) {
        startRoutineCheck(context);
        UpdateService.start(context);
        startRoutineTask(context, "callfilter.action.sync_gga_setting");
    }

    public static void dialPhone(Context context, String phoneNumber, int simSlot) {

        // Uri.encode escapes characters such as '#' and '*' so they reach the dialer as part of
        // the number instead of being parsed as URI syntax.
        Uri numberUri = Uri.parse("tel:" + Uri.encode(phoneNumber));
        Intent dialIntent = new Intent(Intent.ACTION_CALL, numberUri);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so only
        // that case sets it.
        if (context instanceof Activity) {
            context.startActivity(dialIntent);
        } else {
            dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialIntent);
        }
    }

    public static void startRoutineTask(Context context, String action) {
        // The action string selects the work RoutineTaskService performs; the intent is started
        // through the foreground-service helper.
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setClass(context, RoutineTaskService.class);
        BaseForegroundService.startService(context, intent);
    }

    public static boolean isActivityAlive(Activity activity) {
        // isDestroyed exists only from API 17. Earlier releases check only isFinishing, so a
        // destroyed but unfinished Activity there still counts as alive.
        return activity != null && !activity.isFinishing() && (!SdkVersion.isJellyBeanMr1OrLater() || !activity.isDestroyed());
    }

    public static void openFragmentActivity(Context context) {
        // Opens the fragment host with its default extras and no extra arguments.
        openFragmentActivityWithArgs(context, null);
    }

    /**
     * The sign-in the promo asks for is the phone-number verification.
     */
    public static void openLoginPage(Context context) {
        context.startActivity(new Intent(context, NumberVerifyActivity.class));
    }

    /**
     * Any non-Activity context, including null, returns false here; startActivityIfAlive handles
     * those separately.
     */
    public static boolean isContextAlive(Context context) {
        return context instanceof Activity && isActivityAlive((Activity) context);
    }

    /**
     * Fragment type 7 is hosted with ads and the action bar off. Because args are merged last, a
     * caller's Bundle can override these three defaults.
     */
    public static void openFragmentActivityWithArgs(Context context, Bundle args) {
        Intent intent = new Intent();
        intent.setClass(context, SingleFragmentActivity.class);
        intent.putExtra("extra_fragment_type", 7);
        intent.putExtra("extra_enable_admob", false);
        intent.putExtra("extra_show_actionbar", false);
        if (args != null)
            intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * Compares dot-separated versions segment by segment as integers, so "1.10" against "1.9"
     * returns 10 - 9 = 1. A segment that is not a number prints its stack trace and counts as 0,
     * so "1.a" equals "1.0". When all shared segments match, the longer version is greater: "1.2"
     * against "1.2.0" gives 2 - 3 = -1.
     */
    public static Comparator<String> versionComparator = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            String[] rhs = o1.split("\\.");
            String[] lhs = o2.split("\\.");

            final int minLength = Math.min(rhs.length, lhs.length);
            int diff = 0;
            for (int i = 0; i < minLength; i++) {
                int l = 0;
                try {
                    l = Integer.valueOf(rhs[i]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                int r = 0;
                try {
                    r = Integer.valueOf(lhs[i]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if ((diff = (l - r)) != 0) {
                    return diff;
                }
            }

            return (rhs.length - lhs.length);
        }

    };

    /**
     * Same sign convention as the comparator: negative when version1 is older, 0 when equal,
     * positive when newer.
     */
    public static int compareVersions(String version1, String version2) {
        return versionComparator.compare(version1, version2);
    }

    /**
     * Without showErased no Bundle is passed, so the page opens at its default position.
     */
    public static void openFreeSubscriptions(Context context, boolean showErased) {
        Bundle args = null;

        if (showErased) {
            args = new Bundle();
            args.putBoolean("extra_scroll_to_free_subs", true);
        }
        openFragmentActivityWithArgs(context, args);
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or -1 and returns true only if the loop finished.
     * Closing the buffered wrapper also closes the caller's stream. A failure part way leaves a
     * partly written file, and close errors are printed and ignored.
     */
    public static boolean copyStream(InputStream inputStream, File output) {
        boolean result = false;
        BufferedInputStream input = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            input = new BufferedInputStream(inputStream);
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(output));
            int read;
            byte data[] = new byte[1024];

            while ((read = input.read(data)) > 0) {
                bufferedOutputStream.write(data, 0, read);
            }

            result = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Uses the same service and starter as startChargingLockCheck, only with the stop action.
     */
    public static void stopFuncService(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ChargingLockScreenService.class);
        intent.setAction("com.pelmetro.callfilter.stop_func_service");
        BaseForegroundService.startService(context, intent);
    }

    /**
     * Creates a single editor lazily, only when a setting must change, and applies it once at the
     * end; if nothing differs, nothing is written.
     */
    public static void syncPlanSettings() {
        SharedPreferences prefs = AppSettings.getInstance().getPrefs();
        SharedPreferences.Editor editor = null;
        // When the app is not activated, the real-time protection choice is removed so it falls
        // back to its default. An update period of 2 is lowered only while the device is offline:
        // to 3 outside Google Play builds, to 1 on them.
        if (!DeviceEnvironment.isAppActivated()) {
            if (prefs.contains("enableRealTimeProtect")) {
                editor = prefs.edit();
                editor.remove("enableRealTimeProtect");
            }
            if (AppSettings.getInstance().getInt("autoUpdatePeriod") == 2) {
                if (!ConnectivityUtils.isConnected(MyApplication.getAppContext())) {
                    if (editor == null) {
                        editor = prefs.edit();
                    }
                    if (!AppInfo.isGooglePlay()) {
                        editor.putInt("autoUpdatePeriod", 3);
                    } else {
                        editor.putInt("autoUpdatePeriod", 1);
                    }
                }
            }
        }
        // Without permission the daily call report is forced off, but only if it is currently on.
        if (!DeviceEnvironment.isAppPermitted() && prefs.getBoolean("dailyCallReport", false)) {
            if (editor == null) {
                editor = prefs.edit();
            }
            editor.putBoolean("dailyCallReport", false);
        }

        // The same pattern applies to idd_block, which is turned off when the app is not enabled.
        if (!DeviceEnvironment.isAppEnabled() && prefs.getBoolean("idd_block", false)) {
            if (editor == null) {
                editor = prefs.edit();
            }
            editor.putBoolean("idd_block", false);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Plain download without extra request headers.
     */
    public static boolean downloadFile(String url, File targetFile) {
        return downloadFileWithHeaders(url, targetFile, null);
    }

    public static boolean downloadFileWithHeaders(String targetUrl, File targetFile, HashMap<String, String> headers) {
        // Starts as true and is cleared only by a caught exception, so reaching the end of the
        // copy loop counts as success.
        boolean result = true;
        HttpURLConnection urlConnection = null;
        FileOutputStream fileOutputStream = null;
        InputStream input = null;
        try {
            URL url = new URL(targetUrl);
            // The connection is wrapped for Firebase Performance network monitoring before any
            // setting is applied.
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Allows 30 s to connect and 60 s between reads.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(60000);
            urlConnection.setDoInput(true);
            // Headers must be set before connect(), because HttpURLConnection rejects request
            // properties once connected.
            if (headers != null && headers.size() > 0) {
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    urlConnection.setRequestProperty(key, headers.get(key));
                }
            }
            urlConnection.connect();
            // The target file is opened before the response body is requested. If getInputStream
            // then throws, for example on an HTTP error status, an empty or partial file remains
            // and false is returned.
            fileOutputStream = new FileOutputStream(targetFile);
            input = urlConnection.getInputStream();
            int read;
            byte data[] = new byte[1024];

            while ((read = input.read(data)) > 0) {
                fileOutputStream.write(data, 0, read);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        return result;
    }

    public static void setFullVersionDefaults() {
        SharedPreferences prefs = AppSettings.getInstance().getPrefs();
        // A missing value reads as 1, so the period is written as 2 unless it already is 2.
        if (prefs.getInt("autoUpdatePeriod", 1) != 2) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("autoUpdatePeriod", 2);
            ed.apply();
        }
    }

    public static void setSubscriptionDefaults() {
        SharedPreferences prefs = AppSettings.getInstance().getPrefs();
        SharedPreferences.Editor ed = null;
        // Real-time protection is switched on only when the key has never been stored, so an
        // explicit earlier choice, even false, is kept.
        if (!prefs.contains("enableRealTimeProtect")) {
            ed = prefs.edit();
            ed.putBoolean("enableRealTimeProtect", true);
        }
        // Both changes share one lazily created editor and a single apply.
        if (prefs.getInt("autoUpdatePeriod", 1) != 2) {
            if (ed == null) {
                ed = prefs.edit();
            }
            ed.putInt("autoUpdatePeriod", 2);
        }
        if (ed != null) {
            ed.apply();
        }
    }

    public static void startRoutineCheck(Context context) {
        Intent routineCheckIntent = new Intent();
        routineCheckIntent.setAction("callfilter.action.routine_check");
        // Enqueued as work on RoutineJobIntentService rather than started through the
        // foreground-service helper.
        RoutineJobIntentService.enqueue(context, routineCheckIntent);
    }

    /**
     * Returns the index of the first match. A null array, an empty array or a missing value all
     * give -1.
     */
    public static int indexOfInt(final int[] array, final int s) {
        final int length;
        if (array != null && (length = array.length) > 0) {
            for (int i = 0; i < length; i++) {
                if (s == array[i]) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Null elements are skipped, so searching for null always returns -1 even when the array
     * contains null.
     */
    public static int indexOfString(final String[] array, final String s) {
        final int length;
        if (array != null && (length = array.length) > 0) {
            for (int i = 0; i < length; i++) {
                if (array[i] != null && array[i].equals(s)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static void dialPhoneAsync(final Context context, final String phoneNumber, final int simSlot) {
        // No subscribeOn is applied, so the OnSubscribe body, and with it the dial, runs on the
        // calling thread during subscribe. observeOn moves only the empty success callback to the
        // io scheduler, and errors go to the shared default error action.
        Single.create(new Single.OnSubscribe<Integer>() {
            @Override
            public void call(SingleSubscriber<? super Integer> singleSubscriber) {
                callPhone(context, phoneNumber, simSlot);
                singleSubscriber.onSuccess(simSlot);
            }
        })
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                    }
                }, RxErrorHandler.getDefaultErrorAction());
    }

    public static int resolveAppValue(Context context, int attr) {
        // attr is passed to ContextCompat.getColor, so it must be a color resource id, not a theme
        // attribute.
        return ContextCompat.getColor(context, attr);
    }

    public static Intent createStoreIntent(Context context, String appName) {
        String storeLink;
        PackageManager pkm = context.getApplicationContext().getPackageManager();
        Uri uri = Uri.parse("market://details?id=" + appName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If some installed app handles the market: scheme, the listing opens there. Otherwise the
        // web store page is used, which a browser can open.
        if (intent.resolveActivity(pkm) != null) {
            storeLink = "market://details?id=" + appName;
        } else {
            storeLink = "https://play.google.com/store/apps/details?id=" + appName;
        }

        return new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static JSONObject fetchJson(String targetUrl) {
        return fetchJsonWithHeaders(targetUrl, null);
    }

    /**
     * Returns the parsed object, or null on a bad URL, I/O failure or invalid JSON; both timeouts
     * are 30 s. Lines are joined without separators, which JSON parsing tolerates because line
     * breaks are only whitespace between tokens.
     */
    public static JSONObject fetchJsonWithHeaders(String targetUrl, HashMap<String, String> headers) {
        HttpURLConnection urlConnection = null;
        JSONObject json = null;

        InputStream input = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(targetUrl);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setDoInput(true);
            // Headers are applied before connect(), as required by HttpURLConnection.
            if (headers != null && headers.size() > 0) {
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    urlConnection.setRequestProperty(key, headers.get(key));
                }
            }
            urlConnection.connect();
            input = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(input, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            input.close();
            json = new JSONObject(sb.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return json;
    }

    public static String getAgentKey(Context context) {
        String result;
        try {
            // Joins the key from OJni with the version code. An empty string is returned if either
            // step throws.
            result = OJni.getJkUaKey(context) + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    public static String buildPushUrl() {
        String url;
        // The "a" parameter is 1 when isAppPermittedOrTestLab is true and 2 otherwise.
        if(DeviceEnvironment.isAppPermittedOrTestLab())
            url = "https://service.example/cdpushdash.asp?" + "a=1";
        else
            url = "https://service.example/cdpushdash.asp?" + "a=2";

        String localeString = AppSettings.getInstance().getString("lang");

        // The "l" parameter is "e" when no language is saved or the saved code maps to English,
        // and "c" for any other language.
        if(TextUtils.isEmpty(localeString))
            url = url + "&l=e";
        else{
            Locale locale = MyApplication.getLocaleForCode(localeString);

            if(locale.getLanguage().equals(Locale.ENGLISH.getLanguage() ))
                url = url + "&l=e";
            else
                url = url + "&l=c";
        }

        AppLogger.logInfo(logTag,"Url : "  + url);
        return url;
    }

    public static String getPrivacyPolicyLink(Context context, String userKey) {
        // Fills the user key into the localized link template; a null context gives null.
        return context != null ? String.format(context.getString(R.string.intro_pp_link), userKey) : null;
    }

    public static Dialog createLoadingDialog(Context activity, boolean cancelable, boolean canceledOnTouchOutisde, int message) {
        // The dialog uses the no-title style and the loading layout. The progress text view is
        // shown only when message is greater than 0.
        Dialog progressDialog = new Dialog(activity, R.style.dialog_no_title_style);

        progressDialog.setContentView(R.layout.dialog_loading_layout);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutisde);

        if (message > 0) {
            TextView progressText = (TextView) progressDialog.findViewById(R.id.progress_message);
            if (progressText != null) {
                progressText.setText(R.string.db_string_updating);
                progressText.setVisibility(View.VISIBLE);
            }
        }

        return progressDialog;
    }

    public static String getTermsLink(Context context, String userKey) {
        // Built the same way as getPrivacyPolicyLink, but from the terms template.
        return context != null ? String.format(context.getString(R.string.intro_tos_link), userKey) : null;
    }

    /**
     * Uses the saved language first and falls back to the device user id only when that is null or
     * empty.
     */
    public static String getUserKey() {
        String result = getSavedLanguage();
        if (TextUtils.isEmpty(result)) {
            result = DeviceIdUtils.getUserId(MyApplication.getAppContext());
        }
        return result;
    }

    /**
     * The value stored in AccountStore wins; LanguageUtils is asked only when none is stored.
     */
    public static String getSavedLanguage() {
        String lang = AccountStore.getLanguage();
        if (TextUtils.isEmpty(lang)) {
            lang = LanguageUtils.getLanguage(MyApplication.getAppContext());
        }
        return lang;
    }
}
