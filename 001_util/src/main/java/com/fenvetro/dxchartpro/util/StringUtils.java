/*
 * Holds shared string and character constants for other code to reference.
 */
package com.fenvetro.dxchartpro.util;

public class StringUtils {

    public static final String EMPTY = "";
    public static final String DOT_STRING = ".";
    public static final String DASH_STRING = "-";
    public static final String COLON_STRING = ":";

    public static final char DOT_CHAR = '.';

    /**
     * Unlike the constants above, these three fields are not final and can be reassigned at
     * runtime.
     */
    public static String DX_STUDIES_PACKAGE_NAME = "Dx Studies";
    public static String TASTY_SCRIPTS_PACKAGE_NAME = "Dx indicators";
    /**
     * Computed once at class initialization as " (Dx indicators)"; later changes to the name field
     * do not update it.
     */
    public static String TASTY_SCRIPTS_PACKAGE_NAME_SUFFIX = " (" + TASTY_SCRIPTS_PACKAGE_NAME + ")";
}
