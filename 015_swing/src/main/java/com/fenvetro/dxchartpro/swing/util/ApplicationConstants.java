/*
 * Shared chart settings: indicator caps for heights above and below a minimum height, plus the
 * note text about that limit.
 */
package com.fenvetro.dxchartpro.swing.util;

public class ApplicationConstants {

    public static final String KEY_PREFIX = "DxChartPro.";

    public static int MAX_INDICATORS_AMOUNT_ABOVE_MIN_HEIGHT = 4;
    public static int MIN_HEIGHT = 400;
    public static int MAX_INDICATORS_AMOUNT_BELOW_MIN_HEIGHT = 2;
    public static String LIMIT_INDICATORS_AMOUNT_TEXT = "* Chart height, will limit ability to add indicators *";

}
