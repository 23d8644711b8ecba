package app.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times as the server reads and writes them: ISO 8601 in UTC, e.g. "2024-05-01T12:30:00.000Z".
 */
public class TimeUtil {

    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String PATTERN_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ss";

    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String format(Date date) {
        return date == null ? null : utcFormat(PATTERN).format(date);
    }

    public static String formatDate(Date date) {
        return format(date);
    }

    public static String formatTime(long timeMillis) {
        return format(new Date(timeMillis));
    }

    public static String formatTimestamp(long timeMillis) {
        return formatTime(timeMillis);
    }

    public static String getCurrentTime() {
        return formatTime(System.currentTimeMillis());
    }

    public static String currentTime() {
        return getCurrentTime();
    }

    /**
     * Reads a time with or without milliseconds; null when the text is null or no time.
     */
    public static Date parseDate(String time) {
        if (time == null) {
            return null;
        }
        try {
            return utcFormat(PATTERN).parse(time);
        } catch (ParseException e) {
            try {
                return utcFormat(PATTERN_NO_MILLIS).parse(time);
            } catch (ParseException e2) {
                Logger.logError("TimeUtil", "Unparsable time: " + time, e2);
                return null;
            }
        }
    }

    public static Date parse(String time) {
        return parseDate(time);
    }

    public static Date addSeconds(Date date, int seconds) {
        return new Date(date.getTime() + seconds * 1000L);
    }

    /**
     * Hours from start to end (negative when end is earlier); 0 when either time can't be read.
     */
    public static double hoursBetween(String start, String end) {
        Date startDate = parseDate(start);
        Date endDate = parseDate(end);
        if (startDate == null || endDate == null) {
            return 0;
        }
        return (endDate.getTime() - startDate.getTime()) / (60.0 * 60 * 1000);
    }
}
