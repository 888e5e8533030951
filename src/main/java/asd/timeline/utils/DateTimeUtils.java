package asd.timeline.utils;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Parsing helpers for date strings; both work in Locale.US, so month and day names in input
 * must be English and come out in English.
 */
public class DateTimeUtils {
    /**
     * Reformats dateTime from inputPattern to outputPattern; returns an empty string when dateTime
     * does not match inputPattern.
     */
    public static String parseDateTime(String dateTime, String inputPattern, String outputPattern) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        try {
            return new SimpleDateFormat(outputPattern, Locale.US).format(inputFormat.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Gives a span relative to now, such as "5 minutes ago"; returns an empty string on a parse
     * failure.
     */
    public static String getRelativeTimeSpan(String dateTime, String pattern) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(pattern, Locale.US);
        try {
            return DateUtils.getRelativeTimeSpanString(inputFormat.parse(dateTime).getTime()).toString();
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
