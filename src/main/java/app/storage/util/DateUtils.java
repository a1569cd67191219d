/*
 * Formats timestamps and durations as strings and compares timestamps with the current day, month
 * or year, using the default locale and time zone. All methods that touch the formatters or the
 * two reusable Date objects lock on sharedDate, because SimpleDateFormat and Date are mutable and
 * not thread-safe. formatDuration and the plain arithmetic helpers use no shared state.
 */
package app.storage.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DateUtils {

    public static final @NotNull DateUtils INSTANCE = new DateUtils();
    private static final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy", Locale.getDefault());
    private static final SimpleDateFormat YEAR_MONTH_FORMAT = new SimpleDateFormat("yyyy.MM", Locale.getDefault());
    private static final SimpleDateFormat DATE_DOT_FORMAT = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    private static final SimpleDateFormat MONTH_DAY_FORMAT = new SimpleDateFormat("MM-dd", Locale.getDefault());

    static {
        new SimpleDateFormat("EEEE, HH:mm, a", Locale.getDefault());
    }

    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

    /**
     * Shared Date objects are reset before each use and must only be used inside synchronized
     * (sharedDate). tempDate has no lock of its own.
     */
    private static final Date sharedDate = new Date();
    private static final Date tempDate = new Date();

    private DateUtils() {}

    public static @Nullable String formatMediumDate(long timestamp) {
        synchronized (sharedDate) {
            sharedDate.setTime(timestamp);
            // This formatter is built on every call, so the month name follows the default locale
            // at call time, not at class load.
            SimpleDateFormat mediumFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            return mediumFormat.format(sharedDate);
        }
    }

    public static long getMillisDaysAgo(int days) {
        long currentTimeMillis = System.currentTimeMillis();
        // The 24L forces long arithmetic; in int, 30 days (2,592,000,000 ms) would overflow.
        return currentTimeMillis - days * 24L * 60 * 60 * 1000;
    }

    public static int daysBetween(long timeSmall, long timeBig) {
        // Integer division truncates toward zero, so 36 hours apart gives 1 and a negative span
        // gives a negative count.
        long quot = ((timeBig - timeSmall) / 1000) / 60 / 60 / 24;
        // Round-trips through a String, so a count outside the int range throws
        // NumberFormatException.
        return Integer.parseInt(String.valueOf(quot));
    }

    public static @Nullable String formatTime(long timestamp) {
        synchronized (sharedDate) {
            sharedDate.setTime(timestamp);
            return TIME_FORMAT.format(sharedDate);
        }
    }

    public static @Nullable String formatDateTime(long timestamp) {
        synchronized (sharedDate) {
            sharedDate.setTime(timestamp);
            return DATE_TIME_FORMAT.format(sharedDate);
        }
    }

    public static int millisToDays(long millis) {
        // Truncates toward zero, so 47 hours gives 1 day.
        long days = millis / 1000 / 3600 / 24;
        return (int) days;
    }

    public static boolean isSameMonthDayInLaterYear(long timeMillis) {
        synchronized (sharedDate) {
            sharedDate.setTime(System.currentTimeMillis());
            String currentYear = YEAR_FORMAT.format(sharedDate);
            tempDate.setTime(timeMillis);
            String timeYear = YEAR_FORMAT.format(tempDate);
            // Only a timestamp from an earlier calendar year can match; the same or a later year
            // returns false before the month and day are compared.
            if (Long.parseLong(currentYear) <= Long.parseLong(timeYear)) {
                return false;
            }
            String currentDate = MONTH_DAY_FORMAT.format(sharedDate);
            String timeDate = MONTH_DAY_FORMAT.format(tempDate);
            return currentDate.equals(timeDate);
        }
    }

    public static boolean isSameDay(long timestamp) {
        synchronized (sharedDate) {
            sharedDate.setTime(System.currentTimeMillis());
            tempDate.setTime(timestamp);
            String currentDate = DATE_DOT_FORMAT.format(sharedDate);
            String timeDate = DATE_DOT_FORMAT.format(tempDate);
            return currentDate.equals(timeDate);
        }
    }

    public static boolean isYesterday(long timestamp) {
        synchronized (sharedDate) {
            sharedDate.setTime(System.currentTimeMillis());
            tempDate.setTime(timestamp);
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTime(sharedDate);
            Calendar tempCal = Calendar.getInstance();
            tempCal.setTime(tempDate);
            int currentDay = currentCal.get(Calendar.DAY_OF_MONTH);
            int tempDay = tempCal.get(Calendar.DAY_OF_MONTH);
            String currentMonth = YEAR_MONTH_FORMAT.format(sharedDate);
            String tempMonth = YEAR_MONTH_FORMAT.format(tempDate);
            // True only when both dates share year and month and the days differ by exactly one,
            // so the first of a month never matches the last day of the previous month.
            return currentMonth.equals(tempMonth) && (currentDay - tempDay) == 1;
        }
    }

    public static @Nullable String formatYearMonth(long timeStamp) {
        synchronized (sharedDate) {
            sharedDate.setTime(timeStamp);
            return YEAR_MONTH_FORMAT.format(sharedDate);
        }
    }

    public static @Nullable String formatDuration(long duration) {
        StringBuilder durationText = new StringBuilder();
        // -1 is treated as an unknown duration and shown as zero.
        if (duration == -1) {
            durationText.append("00:00");
            return durationText.toString();
        }
        // Sub-second remainders are dropped: 125,000 ms gives 125 s, then "02:05". Minutes are not
        // capped, so 100 minutes prints "100:00".
        int seconds = (int) (duration / 1000);
        int minute = seconds / 60;
        int second = seconds % 60;

        // Padding only applies from 0 to 9, so a negative duration other than -1 prints without a
        // leading zero.
        if (minute >= 0 && minute < 10) {
            durationText.append("0");
        }
        durationText.append(minute).append(":");

        if (second >= 0 && second < 10) {
            durationText.append("0");
        }
        durationText.append(second);
        return durationText.toString();
    }

    public static @Nullable String formatYear(long timestamp) {
        synchronized (sharedDate) {
            sharedDate.setTime(timestamp);
            return YEAR_FORMAT.format(sharedDate);
        }
    }
}
