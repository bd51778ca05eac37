package app.compat;

import java.util.Calendar;

public class ClockUtils {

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
