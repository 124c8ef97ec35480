/*
 * Builds and holds the locale-specific formats for time-axis labels: a short time format in the
 * chosen time zone, and a short date format with the year removed and the month shown as an
 * abbreviation. The date format and the weekday calendar use the chosen zone only when its raw
 * offset is zero or positive, and UTC otherwise. formatDay uses a weekday name for intraday labels
 * and the date format for other labels.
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
     * Calendar of this instance, used for day names in the time zone chosen for dates.
     */
    private final Calendar CALENDAR = Calendar.getInstance(UTC_TZ);

    private final DateFormat timeFormat;
    private final DateFormat dateFormat;
    private final Locale locale;
    private final TimeZone timeZone;

    Formats(Locale locale, TimeZone timeZone) {
        this.locale = locale;
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        dateFormat = createDateInstanceWithoutYears(locale);
        this.timeZone = timeZone;
        timeFormat.setTimeZone(timeZone);
        // A zone behind UTC is swapped for UTC for dates and weekdays only; the time format keeps
        // the original zone.
        TimeZone timezoneForDates = timeZone.getRawOffset() < 0 ? UTC_TZ : timeZone;
        CALENDAR.setTimeZone(timezoneForDates);
        dateFormat.setTimeZone(timezoneForDates);
    }

    private static DateFormat createDateInstanceWithoutYears(Locale locale) {
        log.info("User format locale: {}", locale);
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
        String localPattern = dateFormat.toPattern();
        log.info("User long date format: {}", localPattern);
        // Removes the year along with the separators around it, turns the remaining slashes,
        // dashes and dots into spaces, and widens the month to an abbreviation, so a pattern such
        // as M/d/yy becomes MMM d and dd.MM.yy becomes dd MMM.
        String pattern = localPattern.replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "");
        pattern = pattern.replaceAll("/|-|\\.", " ");
        dateFormat.applyPattern(pattern.replaceAll("M+", "MMM"));

        return dateFormat;
    }

    String formatDay(long time, boolean intraday) {
        if (intraday) {
            // The shared calendar is set to the time before each read, so the weekday comes from
            // the zone chosen in the constructor.
            CALENDAR.setTimeInMillis(time);
            return CALENDAR.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale);
        } else {
            return dateFormat.format(new Date(time));
        }
    }

    public DateFormat getTimeFormat() {
        return timeFormat;
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public Locale getLocale() {
        return locale;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

}
