/*
 * Chooses which ends of a painted segment PrimitiveUtils.getExtendedLine stretches to the canvas
 * edge.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

public enum PrimitiveLineExtension {
    LEFT,
    RIGHT,
    BOTH,
    NONE
}
