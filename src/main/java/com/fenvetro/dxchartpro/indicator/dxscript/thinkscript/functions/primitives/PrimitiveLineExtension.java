/*
 * Which ends of a line or box reach past its two anchor points.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives;

public enum PrimitiveLineExtension {
    LEFT,
    RIGHT,
    BOTH,
    NONE;
}
