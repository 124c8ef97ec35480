/*
 * Shared string constants for labels and separators, and the date and time patterns used for
 * coordinates.
 */
package com.fenvetro.dxchartpro.swing.util;

public final class StringUtils {

    private StringUtils() {}

    public static final String EMPTY = "";
    public static final String NAN_STRING = "N/A";
    public static final String COMMA_SEPARATOR_WITH_WHITESPACE_INCL = ", "; // NON-NLS
    public static final String DOT_SEPARATOR = "."; // NON-NLS
    public static final String WHITESPACE = " ";
    public static final String DASH_SEPARATOR = "-";
    public static final char WHITESPACE_CHAR = ' ';
    public static final String LABEL_SEPARATOR = ":";
    public static final String HTML_LINE_SEPARATOR = "<br>";
    /**
     * In SimpleDateFormat terms, hh is the 12-hour clock and aa is the AM/PM marker, so 15:05 is
     * written as "03:05 PM".
     */
    public static final String COORDINATES_DATE_FORMAT_PATTERN = "MM/dd/yyyy";
    public static final String COORDINATES_TIME_FORMAT_PATTERN = "hh:mm aa";
}
