/*
 * Holds shared string and char constants: separators, a placeholder for unavailable values, an
 * HTML line break and an indicator-state symbol. The private constructor stops instantiation.
 */
package com.fenvetro.dxchartpro.swing.util;

public final class StringUtils {
    public static final String EMPTY = "";
    public static final String NAN_STRING = "N/A";
    public static final String COMMA_SEPARATOR_WITH_WHITESPACE_INCL = ", ";
    public static final String DOT_SEPARATOR = ".";
    public static final String WHITESPACE = " ";
    public static final String DASH_SEPARATOR = "-";

    public static final char WHITESPACE_CHAR = ' ';
    public static final String LABEL_SEPARATOR = ":";
    public static final String HTML_LINE_SEPARATOR = "<br>";

    public static final String INDICATOR_STATE_INFO_SYMBOL = "\u24D8";

    private StringUtils() { }
}
