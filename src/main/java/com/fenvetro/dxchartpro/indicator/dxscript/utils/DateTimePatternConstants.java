/*
 * Holds date and time pattern strings and time-zone IDs; in these patterns HH is the hour 0-23 and
 * k the hour 1-24.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.utils;

public class DateTimePatternConstants {

    private DateTimePatternConstants() {
    }

    public static String YYYY_MM_DD = "yyyyMMdd";
    public static String YYYYDASHMMDASHDD = "yyyy-MM-dd";
    public static String K_MM = "kmm";
    public static String HH_MM = "HH:mm";

    public static String CHICAGO_ZONE_ID = "America/Chicago";
    public static String EST_ZONE_ID = "America/New_York";
}
