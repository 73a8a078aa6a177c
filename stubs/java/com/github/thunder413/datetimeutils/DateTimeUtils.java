// Stand-in for thunder413's DateTimeUtils (not served here): dates as "yyyy-MM-dd HH:mm:ss" in
// the zone last set.
package com.github.thunder413.datetimeutils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
    private static TimeZone timeZone = TimeZone.getDefault();

    public static void setTimeZone(String zoneId) {
        timeZone = TimeZone.getTimeZone(zoneId);
    }

    private static SimpleDateFormat pattern() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(timeZone);
        return format;
    }

    public static String formatDate(long milliseconds) {
        return pattern().format(new Date(milliseconds));
    }

    public static String formatWithStyle(String date, DateTimeStyle style) {
        try {
            DateFormat format = DateFormat.getDateInstance(
                    new int[]{DateFormat.FULL, DateFormat.LONG, DateFormat.MEDIUM, DateFormat.SHORT}[style.ordinal()]);
            format.setTimeZone(timeZone);
            return format.format(pattern().parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
