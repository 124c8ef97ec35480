/*
 * Gives scripts a fixed set of named colors, each stored as the double that scripts use for a
 * color. Each value is computed once, when the enum is loaded, mostly through
 * DxScriptColorUtils.toScriptColor from a java.awt color, a theme ColorType or a ChartColor.
 * Callers read the stored number through getScriptColor.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.shell.dx.enums;

import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.theme.color.ColorType;

/**
 * Color enumeration is used for "dx shell" in order to provide an easier way to type color in comparison to a numeric value.
 * Each constant holds its color in script representation.
 */
public enum Color {

    BLACK(DxScriptColorUtils.toScriptColor(java.awt.Color.BLACK)),
    BLUE(DxScriptColorUtils.toScriptColor(java.awt.Color.BLUE)),
    CYAN(DxScriptColorUtils.toScriptColor(java.awt.Color.CYAN)),
    /**
     * When java.awt.Color has no matching constant, the color is built from red, green and blue
     * components in the 0–255 range.
     */
    DARK_GREEN(DxScriptColorUtils.toScriptColor(new java.awt.Color(0, 100, 0))),
    LIGHT_GREEN(DxScriptColorUtils.toScriptColor(new java.awt.Color(51, 255, 51))),
    DARK_RED(DxScriptColorUtils.toScriptColor(new java.awt.Color(139, 0, 0))),
    LIGHT_RED(DxScriptColorUtils.toScriptColor(new java.awt.Color(255, 51, 51))),
    GRAY(DxScriptColorUtils.toScriptColor(java.awt.Color.GRAY)),
    LIGHT_GRAY(DxScriptColorUtils.toScriptColor(java.awt.Color.LIGHT_GRAY)),
    GREEN(DxScriptColorUtils.toScriptColor(java.awt.Color.GREEN)),
    MAGENTA(DxScriptColorUtils.toScriptColor(java.awt.Color.MAGENTA)),
    ORANGE(DxScriptColorUtils.toScriptColor(new java.awt.Color(255, 165, 0))),
    RED(DxScriptColorUtils.toScriptColor(java.awt.Color.RED)),
    WHITE(DxScriptColorUtils.toScriptColor(java.awt.Color.WHITE)),
    YELLOW(DxScriptColorUtils.toScriptColor(java.awt.Color.YELLOW)),
    VIOLET(DxScriptColorUtils.toScriptColor(new java.awt.Color(238, 130, 238))),
    LIME(DxScriptColorUtils.toScriptColor(new java.awt.Color(0, 255, 0))),
    BUTTERMILK(DxScriptColorUtils.toScriptColor(new java.awt.Color(249, 233, 167))),
    BITTERGREEN(DxScriptColorUtils.toScriptColor(new java.awt.Color(162, 230, 101))),
    BITTERSWEET(DxScriptColorUtils.toScriptColor(new java.awt.Color(255, 95, 95))),
    SWEETBLUE(DxScriptColorUtils.toScriptColor(new java.awt.Color(45, 155, 240))),
    PLUM(DxScriptColorUtils.toScriptColor(new java.awt.Color(221, 160, 221))),
    PINK(DxScriptColorUtils.toScriptColor(java.awt.Color.PINK)),
    /**
     * CURRENT is the only constant not produced by toScriptColor; it takes
     * DxScriptColorUtils.NULL_SCRIPT_COLOR as is.
     */
    CURRENT(DxScriptColorUtils.NULL_SCRIPT_COLOR),
    /**
     * DOWNTICK and UPTICK pass a theme ColorType to a different toScriptColor overload, and the
     * result is fixed when the enum loads.
     */
    DOWNTICK(DxScriptColorUtils.toScriptColor(ColorType.DOWNTICK)),
    UPTICK(DxScriptColorUtils.toScriptColor(ColorType.UPTICK)),
    /**
     * TRANSPARENT goes through a ChartColor rather than java.awt.Color, which puts it on a third
     * conversion path.
     */
    TRANSPARENT(DxScriptColorUtils.toScriptColor(ChartColor.valueOf(0,0,0,0)));

    /**
     * Holds actual color value in script representation
     */
    private final double scriptColor;

    Color(final double scriptColor) {
        this.scriptColor = scriptColor;
    }

    /**
     * Returns the final field set by the constructor, so the value never changes for a given
     * constant.
     */
    public double getScriptColor() {
        return scriptColor;
    }

}
