/*
 * Sentinel values that stand in for a bar index or a price so that a label follows the visible
 * window: the first or last visible bar, or the top or bottom of the price axis.
 * PrimitiveLabelPainter swaps them for real positions when it paints.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

public enum PrimitiveLabelConstants {

    VIEWPORT_START_INDEX(-1),
    VIEWPORT_END_INDEX(-2),
    VIEWPORT_HIGHEST_PRICE(-Integer.MAX_VALUE - 2.0),
    VIEWPORT_LOWEST_PRICE(-Integer.MAX_VALUE - 3.0);

    public static final String SCRIPT_MODULE_NAME = "LabelConsts";

    private final double value;


    PrimitiveLabelConstants(double value) {
        this.value = value;
    }

    public static PrimitiveLabelConstants findByValue(int value) {
        for (PrimitiveLabelConstants type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    public double getValue() {
        return value;
    }
}
