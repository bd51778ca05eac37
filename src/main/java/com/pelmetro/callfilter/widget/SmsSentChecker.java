package com.pelmetro.callfilter.widget;

import android.content.Context;

import java.util.Calendar;

import app.list.AppSettings;

/**
 * Keeps the monthly count of sent auto-replies: the count starts again on the reset day of each
 * month ("autoSmsResetDay", 1 to 30).
 */
public class SmsSentChecker {

    /**
     * The sent count that the last checkSentSms saw; -1 before the first check.
     */
    private static int lastCheckedCount = -1;

    /**
     * Brings the count up to date (a new month from the reset day starts it again) and tells
     * whether it differs from the one the last check saw: sends counted or a reset made since then
     * leave a shown count stale.
     */
    public static synchronized boolean checkSentSms(Context context) {
        refreshDailyCount(context);
        int count = AppSettings.getInstance().getInt("autoSmsSentCnt");
        // The first check compares with -1, so it reports a change for any other count.
        boolean changed = count != lastCheckedCount;
        lastCheckedCount = count;
        return changed;
    }

    public static void refreshDailyCount(Context context) {
        int resetDay = AppSettings.getInstance().getInt("autoSmsResetDay");
        // Days out of range are clamped to 1..30.
        if (resetDay <= 0) {
            resetDay = 1;
        }
        if (resetDay > 30) {
            resetDay = 30;
        }
        // The latest reset day that has begun: this month's, or last month's before it comes.
        Calendar reset = Calendar.getInstance();
        // E.g. reset day 15: on the 10th the reset is last month's 15th, on the 20th this month's,
        // both at midnight.
        if (reset.get(Calendar.DAY_OF_MONTH) < resetDay) {
            reset.add(Calendar.MONTH, -1);
        }
        // A reset day past the month's end falls on its last day, e.g. 30 in February.
        reset.set(Calendar.DAY_OF_MONTH, Math.min(resetDay, reset.getActualMaximum(Calendar.DAY_OF_MONTH)));
        reset.set(Calendar.HOUR_OF_DAY, 0);
        reset.set(Calendar.MINUTE, 0);
        reset.set(Calendar.SECOND, 0);
        reset.set(Calendar.MILLISECOND, 0);
        // Only a count started before the latest reset restarts; the new start time keeps later
        // calls in the same period from resetting again.
        if (AppSettings.getInstance().getLong("autoSmsCountStart") < reset.getTimeInMillis()) {
            AppSettings.getInstance().putInt2("autoSmsSentCnt", 0);
            AppSettings.getInstance().putLong2("autoSmsCountStart", System.currentTimeMillis());
        }
    }
}
