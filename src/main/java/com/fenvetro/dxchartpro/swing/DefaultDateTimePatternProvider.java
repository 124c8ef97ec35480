/*
 * Supplies date, time and combined date-time format patterns taken from a locale's short date
 * style and long time style, with lone single-letter fields doubled. Without a locale it uses
 * fixed day.month.year and 24-hour patterns. The time zone is the JVM default at construction.
 */
package com.fenvetro.dxchartpro.swing;

import com.fenvetro.dxchartpro.DateTimePatternProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Default date time pattern provider
 */
public class DefaultDateTimePatternProvider implements DateTimePatternProvider {
    private final String datePattern;
    private final String timePattern;
    private final String dateTimePattern;

    private TimeZone timeZone;

    public DefaultDateTimePatternProvider(Locale locale) {
        if (locale != null) {
            datePattern = patchPattern(getDatePattern(locale));
            timePattern = patchPattern(getTimePattern(locale));
            // Joins the two patterns with a semicolon, e.g. "dd/MM/yy" and "HH:mm:ss z" give
            // "dd/MM/yy; HH:mm:ss z".
            dateTimePattern = String.format("%s; %s", datePattern, timePattern);
        } else {
            datePattern = "dd.MM.yyyy";
            timePattern = "HH:mm:ss";
            dateTimePattern = "dd.MM.yyyy; HH:mm:ss";
        }
        // Read once here, so later changes to the JVM default zone are not reflected.
        timeZone = TimeZone.getDefault();
    }

    private static String getDatePattern(Locale locale) {
        return ((SimpleDateFormat) DateFormat.getDateInstance(SimpleDateFormat.SHORT, locale)).toPattern();
    }

    private static String getTimePattern(Locale locale) {
        return ((SimpleDateFormat) DateFormat.getTimeInstance(SimpleDateFormat.LONG, locale)).toPattern();
    }

    /*
       Workaround to handle cases when single-lettered patterns are extracted from SimpleDateFormat.
       For example, instead of 'HH' it returns single 'H', and desired pattern gets broken
     */
    protected static String patchPattern(CharSequence localPattern) {
        // Doubles a lone M, m, H, h, d, D, s, K, k, W or w that has a word boundary on both sides.
        // For example, "d/M/yy" becomes "dd/MM/yy", while "mm" stays as it is because there is no
        // boundary between its letters.
        String regex = "\\b([MmHhdDsKkWw])\\b";
        return localPattern.toString().replaceAll(regex, "$1$1");
    }

    @Override
    public String getDatePattern() {
        return datePattern;
    }

    @Override
    public String getTimePattern() {
        return timePattern;
    }

    @Override
    public String getDateTimePattern() {
        return dateTimePattern;
    }

    @Override
    public TimeZone getTimeZone() {
        return timeZone;
    }
}
