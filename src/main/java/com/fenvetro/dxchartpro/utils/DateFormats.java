/*
 * Parses date-time strings by choosing one of three formats from how many colons the string
 * contains: none means a plain date, one means hours and minutes, and two means hours, minutes and
 * seconds. The same calendar object is set on all three formats, so they all parse in its time
 * zone. getDateFormat makes the choice, and parseTime applies it and returns epoch milliseconds.
 */
package com.fenvetro.dxchartpro.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Util class which provides date format determination by its representation
 */
public class DateFormats {
    private static final Pattern NON_COLON = Pattern.compile("[^:]+");

    private final DateFormat secondsFormat;
    private final DateFormat minutesFormat;
    private final DateFormat dateFormat;

    public DateFormats(Calendar calendar) {
        secondsFormat = createFormat("yyyy-MM-dd HH:mm:ss", calendar);
        minutesFormat = createFormat("yyyy-MM-dd HH:mm", calendar);
        dateFormat = createFormat("yyyy-MM-dd", calendar);
    }

    private static DateFormat createFormat(String pattern, Calendar calendar) {
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        dateFormat.setCalendar(calendar);
        return dateFormat;
    }

    public long parseTime(String string) throws ParseException {
        return getDateFormat(string).parse(string).getTime();
    }
    
    public DateFormat getDateFormat(String timeString) {
        // Removing every non-colon character leaves only the colons, so length is the colon count.
        // For example, a value shaped like yyyy-MM-dd HH:mm keeps one colon and gets the minutes
        // format.
        int length = NON_COLON.matcher(timeString).replaceAll("").length();
        switch (length) {
            case 0:
                return dateFormat;
            case 1:
                return minutesFormat;
            case 2:
                return secondsFormat;
            // Three or more colons match none of the three patterns, so the string is rejected
            // instead of being parsed wrongly.
            default:
                throw new IllegalArgumentException("cannot choose date format for " + timeString);
        }
    }
}
