/*
 * Holds the locale's date and time formatters for time-axis labels. Times of day are formatted in
 * the given time zone, while day labels, both the yearless date and the short weekday name, are
 * worked out in UTC. The yearless date pattern is derived once, in the constructor, from the
 * locale's short date pattern.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Formats {

    private static final Logger log = LoggerFactory.getLogger(Formats.class);

    public static final TimeZone UTC_TZ = TimeZone.getTimeZone("UTC");
    /**
     * Shared by all instances and used only for weekday names in formatDay.
     */
    private static Calendar CALENDAR = Calendar.getInstance(UTC_TZ);

    private final DateFormat timeFormat;
    private final DateFormat dateFormat;
    private final DateFormat dateWithYearFormat;
    private final Locale locale;
    private final TimeZone timeZone;

    Formats(Locale locale, TimeZone timeZone) {
        this.locale = locale;
        this.timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        this.dateFormat = createDateInstanceWithoutYears(locale);
        this.dateWithYearFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        this.timeZone = timeZone;

        timeFormat.setTimeZone(timeZone);
        dateFormat.setTimeZone(UTC_TZ);
        dateWithYearFormat.setTimeZone(UTC_TZ);
    }

    private static DateFormat createDateInstanceWithoutYears(Locale locale) {
        log.info("User format locale: {}", locale);
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
        String localPattern = dateFormat.toPattern();
        log.info("User long date format: {}", localPattern);

        // Removes the year field together with the separators around it, turns slashes, dashes and
        // dots into spaces, then widens the month to its short name: M/d/yy becomes M/d, then M d,
        // then MMM d, and dd.MM.yy becomes dd MMM.
        String pattern = localPattern.replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "");
        pattern = pattern.replaceAll("/|-|\\.", " ");

        dateFormat.applyPattern(pattern.replaceAll("M+", "MMM"));
        return dateFormat;
    }

    String formatDay(long time, boolean intraday) {
        // Intraday requests get the short weekday name in the locale; all others get the yearless
        // date.
        if (intraday) {
            CALENDAR.setTimeInMillis(time);
            return CALENDAR.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale);
        }

        return dateFormat.format(new Date(time));
    }

    public DateFormat getTimeFormat() {
        return timeFormat;
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public DateFormat getDateWithYearFormat() {
        return dateWithYearFormat;
    }

    public Locale getLocale() {
        return locale;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}
