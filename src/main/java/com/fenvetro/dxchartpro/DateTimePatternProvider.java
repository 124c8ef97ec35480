package com.fenvetro.dxchartpro;

import java.util.TimeZone;

/**
 * Provides date and time formats.
 */
public interface DateTimePatternProvider {
    /**
     * @return the date pattern
     */
    String getDatePattern();

    /**
     * @return the time pattern
     */
    String getTimePattern();

    /**
     * @return the date and time pattern
     */
    String getDateTimePattern();

    /**
     * @return the time zone
     */
    TimeZone getTimeZone();

    /**
     * Will be called to set new time zone.
     *
     * @param timeZone the new time zone
     */
    default void setTimeZone(TimeZone timeZone) {}
}
