/*
 * Box text font: the default maps to SansSerif, anything else to Monospaced.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives;

public enum PrimitiveFontFamily {
    FAMILY_DEFAULT,
    FAMILY_MONOSPACE;
}
