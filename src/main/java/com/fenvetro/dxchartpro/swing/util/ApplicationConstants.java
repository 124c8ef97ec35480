package com.fenvetro.dxchartpro.swing.util;

/**
 * Holds constants shared by the Swing UI. It cannot be created.
 */
public final class ApplicationConstants {
    /**
     * Prefix for keys.
     */
    public static final String KEY_PREFIX = "DxChartPro.";

    private ApplicationConstants() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * How many indicators can be shown once the height is at least MIN_HEIGHT. These fields are
     * not final, so other code may reassign them.
     */
    public static int MAX_INDICATORS_AMOUNT_ABOVE_MIN_HEIGHT = 4;
    /**
     * minimum height of the application.
     */
    public static int MIN_HEIGHT = 400;

    /**
     * maximum amount of indicators can be displayed within {@code MIN_HEIGHT}
     */
    public static int MAX_INDICATORS_AMOUNT_BELOW_MIN_HEIGHT = 2;
    /**
     * Note shown when the chart height limits how many indicators can be added.
     */
    public static String LIMIT_INDICATORS_AMOUNT_TEXT = "* Chart height, will limit ability to add indicators *";
    /**
     * Identifier for controls container.
     */
    public static final String CONTROLS_CONTAINER_ID = "ControlsContainer";

    /**
     * Identifier for state component.
     */
    public static final String STATE_COMPONENT_ID = "IndicatorState";
}
