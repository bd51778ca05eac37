package app.compat;

import android.content.Context;

import com.pelmetro.callfilter.widget.QuietModeManager;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import app.list.AppSettings;

public class ClockUtils {

    /**
     * The weekday bits of the quiet mode's "weekDayStatus" mask, Sunday first: Sunday 0x01 up to
     * Saturday 0x40, so Monday to Friday is 0x3E.
     */
    public static final int[] DAY_FLAGS = { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40 };

    /**
     * Whole hours in a span of milliseconds (for a time of day, its hour).
     */
    public static int getHours(long millis) {
        return (int) (millis / 3600000L);
    }

    /**
     * The minutes past the whole hour.
     */
    public static int getMinutes(long millis) {
        return (int) ((millis / 60000L) % 60);
    }

    /**
     * The seconds past the whole minute.
     */
    public static int getSeconds(long millis) {
        return (int) ((millis / 1000L) % 60);
    }

    /**
     * Two times of day (ms after midnight) as "start - end", each as formatMillisAsTime prints it.
     */
    public static String formatTimeRange(long startMillis, long endMillis) {
        return formatMillisAsTime(startMillis) + " - " + formatMillisAsTime(endMillis);
    }

    /**
     * The days set in a DAY_FLAGS mask as the locale's short weekday names, Sunday first, joined by
     * ", "; an empty string for no day.
     */
    public static String formatDays(Context context, int days) {
        String[] names = new DateFormatSymbols(context.getResources().getConfiguration().locale).getShortWeekdays();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < DAY_FLAGS.length; i++) {
            if ((days & DAY_FLAGS[i]) != 0) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                // getShortWeekdays is indexed by the Calendar constants, SUNDAY (1) to SATURDAY (7).
                builder.append(names[Calendar.SUNDAY + i]);
            }
        }
        return builder.toString();
    }

    /**
     * Applies the quiet mode's schedule at this moment: when now lies in the window from start to
     * end (times of day in ms after midnight; an end before the start runs past midnight) and the
     * window began on a day set in "weekDayStatus", quiet mode is switched on. Outside the window
     * nothing changes.
     */
    public static void applySchedule(Context context, long startMillis, long endMillis) {
        int days = AppSettings.getInstance().getInt("weekDayStatus");
        long now = System.currentTimeMillis() - getTodayStartMillis();
        // 0 for Sunday up to 6 for Saturday, the index into DAY_FLAGS
        int dayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        boolean inWindow;
        if (startMillis <= endMillis) {
            inWindow = now >= startMillis && now < endMillis;
        } else if (now >= startMillis) {
            inWindow = true;
        } else if (now < endMillis) {
            // the part after midnight belongs to the window that began yesterday
            inWindow = true;
            dayIndex = (dayIndex + 6) % 7;
        } else {
            inWindow = false;
        }
        if (inWindow && (days & DAY_FLAGS[dayIndex]) != 0) {
            QuietModeManager.getInstance().setQuietMode(true);
        }
    }

    /**
     * Start of today in the default time zone. Clearing HOUR_OF_DAY alone would let Calendar
     * rebuild the hour from HOUR and AM_PM, so it is set to 0 explicitly.
     */
    public static long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear(Calendar.MILLISECOND);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Today's date at the given local time. A lenient Calendar rolls out-of-range values over, so
     * hour 25 means 01:00 tomorrow.
     */
    public static long getTimeOfDayMillis(int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear(Calendar.MILLISECOND);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MINUTE);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        return calendar.getTimeInMillis();
    }

    /**
     * dayOfWeek is a Calendar constant, 1 for Sunday through 7 for Saturday. If that day's
     * midnight this week is still ahead, one week is subtracted, giving the latest such start not
     * after now.
     */
    public static long getWeekdayStartMillis(int dayOfWeek) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear(Calendar.MILLISECOND);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.DAY_OF_WEEK);
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        long value = calendar.getTimeInMillis();
        return value > System.currentTimeMillis() ? value - 604800000 : value;
    }

    /**
     * Takes milliseconds since midnight. For example, 49500000 is 825 minutes, which is 13:45 and
     * prints as "01:45PM".
     */
    public static String formatMillisAsTime(long millis) {
        if (millis < 0 || millis > 86399999) {
            return "00:00AM";
        }
        boolean morning = millis < 43200000;
        int totalMinutes = (int) (millis / 60000);
        int hour = totalMinutes / 60;
        if (hour > 12) {
            hour -= 12;
        }

        int minute = totalMinutes % 60;
        return String.format("%02d:%02d%2s", hour, minute, morning ? "AM" : "PM");
    }
}
