package com.fenvetro.dxchartpro.swing.util;

public class ApplicationConstants {
    public static final String KEY_PREFIX = "DxChartPro.";

    /**
     * Number of indicators allowed to add to the screen, if the chart height is more than
     * minimum allowed height
     */
    public static int MAX_INDICATORS_AMOUNT_ABOVE_MIN_HEIGHT = 4;
    /**
     * Chart height threshold that selects between the two indicator limits below.
     */
    public static int MIN_HEIGHT = 400;

    /**
     * Number of indicators allowed to add to the screen, if the chart height is less than
     * minimum allowed height
     */
    public static int MAX_INDICATORS_AMOUNT_BELOW_MIN_HEIGHT = 2;

    public static String LIMIT_INDICATORS_AMOUNT_TEXT = "* Chart height, will limit ability to add indicators *";

    public static final String CONTROLS_CONTAINER_ID = "ControlsContainer";
}
