package com.fenvetro.dxchartpro.statemodel;

/**
 * Position of descriptions of price lines on the chart. Can be: 1) left - description is near the left side of the
 * chart. 2) center - description is near the center of the chart. 3) right - description is near the right side of the
 * chart. 4) no - descriptions are not drawn.
 */
public enum PriceLineDescriptionPosition {
    LEFT,
    CENTER,
    RIGHT,
    NO
}
