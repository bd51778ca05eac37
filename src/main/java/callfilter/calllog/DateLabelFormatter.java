package callfilter.calllog;

import android.content.Context;

import com.pelmetro.callfilter.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 날짜 라벨을 구간별(오늘/어제/이번 주/그 외)로 포맷하는 유틸.
 * - formatLabel(long): 주어진 timestamp가 속한 구간의 포맷으로 라벨 반환
 * - computeBoundaries(): 기준 시각으로 구간 경계를 갱신하고, 로케일/타임존이 주어지면 포맷에 반영
 */
public class DateLabelFormatter {
    // 포맷터
    public SimpleDateFormat fullDateFormat; // yyyy/MM/dd
    public SimpleDateFormat shortDateFormat; // MM/dd
    public SimpleDateFormat timeFormat; // HH:mm
    public SimpleDateFormat weekdayFormat; // EEE (요일 축약)

    public Locale locale;


    // 캐시된 구간 경계
    public long todayStartMillis; // 오늘 00:00:00.000
    public long yesterdayStartMillis; // 어제 00:00:00.000
    public long weekStartMillis; // 이번 주 시작(로케일 주의 시작일로)

    public WeakReference<Context> contextRef = null;

    public DateLabelFormatter(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.fullDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        this.shortDateFormat = new SimpleDateFormat("MM/dd", Locale.getDefault()); // 년도 없음
        this.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        this.weekdayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
    }

    /**
     * The bounds are tested newest first, each only as a lower bound. A timestamp from today is
     * also at or above yesterdayStartMillis, so this order must stay.
     */
    public String formatLabel(long timestamp) {
        if (timestamp >= todayStartMillis) {
            return timeFormat.format(timestamp);
        }

        if (timestamp >= yesterdayStartMillis) {
            Context context = contextRef.get();
            // Returns an empty label once the Context has been collected.
            return context != null ? context.getString(R.string.yesterday) : "";
        }

        if (timestamp >= weekStartMillis) {
            return weekdayFormat.format(timestamp);
        }

        return shortDateFormat.format(timestamp);
    }

    /**
     * 로케일이 바뀌면 포맷 객체들을 새로 생성하고, 타임존이 주어지면 모든 포맷에 적용합니다.
     */
    public final void updateFormats(Locale newLocale, TimeZone newTimeZone) {
        // Formatters are rebuilt only when the locale actually changes. A null locale keeps the
        // current ones.
        if (newLocale != null && !newLocale.equals(this.locale)) {
            this.fullDateFormat = new SimpleDateFormat("yyyy/MM/dd", newLocale);
            this.shortDateFormat = new SimpleDateFormat("MM/dd", newLocale);
            this.timeFormat = new SimpleDateFormat("HH:mm", newLocale);
            this.weekdayFormat = new SimpleDateFormat("EEE", newLocale);
            this.locale = newLocale;
        }
        // The time zone is applied after any rebuild so new formatters get it too. With a null
        // zone, rebuilt formatters keep the default zone.
        if (newTimeZone != null) {
            this.fullDateFormat.setTimeZone(newTimeZone);
            this.shortDateFormat.setTimeZone(newTimeZone);
            this.timeFormat.setTimeZone(newTimeZone);
            this.weekdayFormat.setTimeZone(newTimeZone);
        }
    }

    /**
     * 기본 로케일로 경계값을 계산합니다.
     */
    public void setTimestamp(long nowStamp) {
        // Passes a null zone, so the calendar uses the default zone and the formatters keep their
        // current zone.
        computeBoundaries(nowStamp, Locale.getDefault(), null);
    }

    /**
     * 경계값을 계산합니다. 로케일/타임존이 달라졌다면 포맷도 함께 업데이트합니다.
     */
    public void computeBoundaries(long nowMillis, Locale currentLocale, TimeZone currentTimeZone) {
        Calendar cal = Calendar.getInstance();
        if (currentTimeZone != null) {
            cal.setTimeZone(currentTimeZone);
        }
        cal.setTimeInMillis(nowMillis);
        cal.clear(Calendar.MILLISECOND);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MINUTE);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        todayStartMillis = cal.getTimeInMillis();

        // Yesterday starts exactly 24 hours before today's midnight, e.g. 86,400,000 ms earlier.
        yesterdayStartMillis = todayStartMillis - (24L * 60L * 60L * 1000L);

        // 주의 시작(로케일의 firstDayOfWeek 반영)
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        // Moves today's midnight back or forward to the locale's first day of the same week and
        // keeps the time at 00:00.
        weekStartMillis = cal.getTimeInMillis();

        // 연초로 이동(계산 결과는 사용하지 않음)
        cal.set(Calendar.DAY_OF_YEAR, 1);
        cal.getTimeInMillis();

        // 로케일/타임존 업데이트
        updateFormats(currentLocale, currentTimeZone);
    }
}
