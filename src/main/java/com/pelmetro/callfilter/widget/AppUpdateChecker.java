/*
 * Decides from Firebase remote config whether the installed app must or should be updated, and
 * schedules an update notification in a lunch or dinner window. checkUpdateStatus and
 * checkNotifyUpdate both fetch config through RemoteConfigManager first, then read the force flag
 * and suggested version from the active values. scheduleUpdateNotification chains
 * checkNotifyUpdate into nextNotifyTimeMillis and sets a wake-up alarm that broadcasts to
 * JobIntentServiceReceiver. It also records the remote version it scheduled for. If
 * RemoteConfigManager has no config yet, its fetch returns without calling back, so none of these
 * callbacks run.
 */
package com.pelmetro.callfilter.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelmetro.callfilter.receiver.JobIntentServiceReceiver;

import app.compat.AppUtils;
import app.compat.PendingIntentFlags;

import app.prefs.PrefStore;

import androidx.core.util.Pair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppUpdateChecker {
    /**
     * The instance is created eagerly when this holder class is first initialized, which the JVM
     * does once, so every getInstance call returns the same object.
     */
    public static class AppUpdateCheckerHolder { // static nested class for singleton in thread-safe way
        public static volatile AppUpdateChecker sInstance = new AppUpdateChecker();

        public static AppUpdateChecker getInstance() {
            return sInstance;
        }
    }

    public enum UpdateStatus {
        None,
        Latest,
        SuggestToUpdate,
        ForceUpdate
    }

    public interface UpdateStatusCallback {
        void onStatus(UpdateStatus status);
    }

    public interface NotifyCallback {
        void onResult(boolean result);
    }

    public static String getForceUpdateKey() {
        return "kuma_is_force_update";
    }

    public static String getSuggestVersionKey() {
        return "kuma_suggest_update_version";
    }

    /**
     * Local-time "HH:mm" windows, scanned in list order by nextNotifyTimeMillis, so an earlier
     * window must be added before a later one.
     */
    public static final Pair<String, String> lunchTimeRange = new Pair<>("11:00", "13:00");
    public static final Pair<String, String> dinnerTimeRange = new Pair<>("18:00", "20:00");
    public static final List<Pair<String, String>> timeRanges = new ArrayList<>();
    /**
     * Start of the first window, used as the fallback notification time on the following day.
     */
    public static final String defaultTimeStart;

    static {
    	timeRanges.add(lunchTimeRange);
        timeRanges.add(dinnerTimeRange);

        defaultTimeStart = lunchTimeRange.first;
    }

    public static AppUpdateChecker getInstance() {
        return AppUpdateCheckerHolder.getInstance();
    }

    public AppUpdateChecker() {
    }

    /**
     * Keeps today's date and replaces only the hour and minute, so "18:00" at 10:15 gives today
     * 18:00:00 and, with addDays 1, tomorrow 18:00:00. Milliseconds are left from the current
     * clock, and addDays of zero or less is ignored. A string SimpleDateFormat cannot parse as
     * "HH:mm" throws ParseException to the caller.
     */
    public final Date parseTimeOfDay(String timeString, int addDays) throws ParseException {
        Calendar today = Calendar.getInstance();
        Date time = new SimpleDateFormat("HH:mm").parse(timeString);

        Calendar parsed = Calendar.getInstance();
        parsed.setTime(time);

        today.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
        today.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
        today.set(Calendar.SECOND, 0);

        if (addDays > 0) {
            today.add(Calendar.DATE, addDays);
        }

        return today.getTime();
    }

    public String getRemoteLatestVersion() {
        FirebaseRemoteConfig remoteConfig = RemoteConfigManager.getInstance().getRemoteConfig();
        // Returns an empty version when Firebase is not ready, instead of failing.
        if (remoteConfig == null) return "";

        return remoteConfig.getString(getSuggestVersionKey());
    }

    public boolean isForceUpdate() {
        FirebaseRemoteConfig remoteConfig = RemoteConfigManager.getInstance().getRemoteConfig();
        if (remoteConfig == null) return false;

        return remoteConfig.getBoolean(getForceUpdateKey());
    }

    /**
     * An update is suggested when AppUtils.compareVersions ranks the local version name below the
     * remote suggested version.
     */
    public boolean isSuggestUpdate(Context context) {
        String remoteLatest = getRemoteLatestVersion();
        String localVersion = AppUtils.getVersionName(context);
        return (AppUtils.compareVersions(localVersion, remoteLatest) < 0);
    }

    /**
     * Counts as dismissed when the version stored under prefLastSuggestUpdateVersion ranks at or
     * above the current remote suggestion.
     */
    public boolean isSuggestUpdateDismissed() {
        String prefLastSuggestUpdateVersion = PrefStore.getInstance().getString("prefLastSuggestUpdateVersion");
        String remoteLatest = getRemoteLatestVersion();
        return (AppUtils.compareVersions(prefLastSuggestUpdateVersion, remoteLatest) >= 0);
    }

    /**
     * The fetch result is ignored, so the status comes from whatever values are active: the last
     * activated fetch or the XML defaults. ForceUpdate wins over SuggestToUpdate, which wins over
     * Latest. None is only the starting value and is never reported. A null callback still
     * triggers the fetch.
     */
    public void checkUpdateStatus(Context context, UpdateStatusCallback callback) {
        RemoteConfigManager.getInstance().fetchRemoteConfig(new RemoteConfigManager.RemoteConfigCallback() {
            @Override
            public void onFetched(boolean result) {
                boolean isForceUpdate = isForceUpdate();
                boolean suggestToUpdateDismissable = isSuggestUpdate(context);

                UpdateStatus status = UpdateStatus.None;
                if (isForceUpdate) {
                    status = UpdateStatus.ForceUpdate;
                }
                else if (suggestToUpdateDismissable) {
                    status = UpdateStatus.SuggestToUpdate;
                }
                else {
                    status = UpdateStatus.Latest;
                }

                if (callback != null) {
                    callback.onStatus(status);
                }
            }
        });
    }

    /**
     * Unlike checkUpdateStatus, a failed fetch reports false. It reports true only when an update
     * is forced or suggested and the remote version ranks above the one stored under
     * prefLastNotifyUpdateVersion.
     */
    public void checkNotifyUpdate(Context context, NotifyCallback callback) {
        RemoteConfigManager.getInstance().fetchRemoteConfig(new RemoteConfigManager.RemoteConfigCallback() {
            @Override
            public void onFetched(boolean result) {
                if (callback == null) {
                    return;
                }

                if (!result) {
                    // no remote result, cannot notify anything
                    callback.onResult(false);
                    return;
                }

                boolean isForceUpdate = isForceUpdate();
                boolean suggestToUpdateDismissable = isSuggestUpdate(context);
                if (isForceUpdate || suggestToUpdateDismissable) {
                    String key = "prefLastNotifyUpdateVersion";
                    String prefLastNotifyUpdateVersion = PrefStore.getInstance().getString(key);
                    String remoteLatest = getRemoteLatestVersion();
                    // For example, stored "2.3.0" against remote "2.3.0" counts as dismissed, so
                    // the result is false. Against remote "2.4.0" the result is true.
                    boolean isDismissed = (AppUtils.compareVersions(prefLastNotifyUpdateVersion, remoteLatest) >= 0);

                    callback.onResult(!isDismissed);
                }
                else {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Fetches and activates fresh values without waiting for them, so later reads can see them.
     */
    public void refreshRemoteConfig() {
        RemoteConfigManager.getInstance().fetchRemoteConfig(null);
    }

    /**
     * @return the next time to notify, or the current time if none could be computed
     */
    public long nextNotifyTimeMillis() {
        // -1 means no time chosen yet. Each later step runs only while the value is still
        // negative.
        long nextTimeMillis = -1;

        final Calendar today = Calendar.getInstance();
        Date now = Calendar.getInstance().getTime();
        // now if it lies within a lunch or dinner range
        try {
            for (Pair<String, String> range : timeRanges) {
                Date min = parseTimeOfDay(range.first, 0);
                Date max = parseTimeOfDay(range.second, 0);

                // Bounds are inclusive. At 12:10 the current time is returned, at 15:00 the next
                // pass picks 18:00 today, and at 21:00 the last step picks 11:00 tomorrow.
                if (now.compareTo(min) >= 0 && now.compareTo(max) <= 0) {
                    nextTimeMillis = now.getTime();
                    break;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // otherwise the next range start later today
        if (nextTimeMillis < 0) {
            try {
                for (Pair<String, String> range : timeRanges) {
                    Date min = parseTimeOfDay(range.first, 0);
                    if (now.compareTo(min) < 0) {
                        nextTimeMillis = min.getTime();
                        break;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // otherwise the first range start tomorrow
        if (nextTimeMillis < 0) {
            try {
                nextTimeMillis = parseTimeOfDay(defaultTimeStart, 1).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Only reached if every parse failed, and it falls back to notifying at the current time.
        if (nextTimeMillis <= 0) {
            nextTimeMillis = today.getTimeInMillis();
        }

        return nextTimeMillis;
    }

    public void scheduleUpdateNotification(final Context context) {
        // The alarm is set only if checkNotifyUpdate reports that the user has not yet been
        // notified about the remote version.
        checkNotifyUpdate(context, new NotifyCallback() {
            @Override
            public void onResult(boolean result) {
                if (context == null || !result) {
                    return;
                }
                Intent i = new Intent(context, JobIntentServiceReceiver.class);
                i.setAction("com.pelmetro.callfilter.action.notify_app_update");

                long timeInMillis = nextNotifyTimeMillis();
                // The fixed request code and action make every schedule produce an equal
                // PendingIntent, so AlarmManager.set replaces any earlier pending alarm rather
                // than adding one.
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntentFlags.addImmutableFlag(0));
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                if (am != null) {
                    am.set(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
                }

                String remoteVersion = getRemoteLatestVersion();
                // Recorded even when no AlarmManager was available, so the notify handler can tell
                // which version this alarm was for.
                PrefStore.getInstance().putString("prefPendingNotifyAppUpdateVersion", remoteVersion);
            }
        });
    }
}
