/*
 * Holds shared string constants: short and long period labels, keys for the aggregation-period and
 * last-marker settings, and a default opacity that, unlike the strings, is a mutable static field.
 */
package com.fenvetro.dxchartpro.utils;

public class Constant {
    public final static String DEFAULT_PERIOD_NAME = "WTD";
    public final static String TODAY_PERIOD_NAME = "Today";
    public static final String DAY_PERIOD_NAME = "D";
    public static final String WEEK_PERIOD_NAME = "W";
    public static final String MONTH_PERIOD_NAME = "M";
    public static final String YEAR_PERIOD_NAME = "Y";
    public static final String MTD_PERIOD_NAME = "MTD";
    public static final String YTD_PERIOD_NAME = "YTD";

    public static final String WEEK = "WEEK";
    public static final String MONTH = "MONTH";
    public static final String AGGREGATION_PERIOD = "aggregationPeriod";
    public static final String SHOW_LAST_MARKERS = "showLastMarkers";

    public static int DEFAULT_OPACITY = 30;
}
