/*
 * Supplies fixed date, time and combined date-time patterns plus a changeable time zone. With a
 * locale, the patterns are that locale's short date style and long time style. With a null locale,
 * a day.month.year date and a 24-hour time are used.
 */
package com.fenvetro.dxchartpro.swing;

import com.fenvetro.dxchartpro.DateTimePatternProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DefaultDateTimePatternProvider implements DateTimePatternProvider {
    private final String datePattern;
    private final String timePattern;
    private final String dateTimePattern;
    private TimeZone timeZone;

    public DefaultDateTimePatternProvider(Locale locale) {
        if (locale != null) {
            datePattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale)).toPattern();
            timePattern = ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.LONG, locale)).toPattern();
            // The combined pattern joins the two with "; ", so a date pattern dd.MM.yy and a time
            // pattern HH:mm:ss z give "dd.MM.yy; HH:mm:ss z".
            dateTimePattern = String.format("%s; %s", datePattern, timePattern);
        } else {
            datePattern = "dd.MM.yyyy";
            timePattern = "HH:mm:ss";
            dateTimePattern = "dd.MM.yyyy; HH:mm:ss";
        }
        // The zone is read once, at construction, so later changes to the JVM default do not show
        // here unless setTimeZone is called.
        timeZone = TimeZone.getDefault();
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

    /**
     * No null check is made, so passing null makes getTimeZone return null.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }
}
