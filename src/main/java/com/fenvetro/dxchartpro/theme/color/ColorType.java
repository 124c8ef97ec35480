package com.fenvetro.dxchartpro.theme.color;

/**
 * Emulation of Script Color Types.
 * <br>Contains two types of colors: 
 * {@link ColorType#DOWNTICK} and 
 * {@link ColorType#UPTICK}
 * <p>
 * 
 * <br>Also there is {@link ColorType#CUSTOM} color which corresponds  
 * to an RGB color.
 * <br>For details regarding RGB format see javadocs of {@link ChartColor}
 *
 */
public enum ColorType {

    /**
     * Represents a custom color. It referred by RGB factor and contains only RGB data.
     * <br>For this type of color <b>ChartColor</b> provides getters access to RGB factor.
     */
    CUSTOM,

    /**
     * Dynamic color for a falling value
     */
    DOWNTICK,

    /**
     * Dynamic color for a rising value
     */
    UPTICK;

   
}
