/*
 * Holds the theme's colors for chart ticks, axes, menus, controls and tabs as mutable ChartColor
 * fields; Lombok's @Data generates the getters, setters, equals, hashCode and toString, so a theme
 * can be filled in field by field.
 */
package com.fenvetro.dxchartpro.theme.model;

import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.Data;

import java.awt.Color;

@Data
public class Layout {
    /**
     * Fields without an initializer start as null until set, so code that reads them must handle
     * an absent color.
     */
    private ChartColor downTick;
    private ChartColor downTickFill;

    private ChartColor upTick;
    private ChartColor upTickFill;

    private ChartColor neutral;

    private ChartColor axisBackground;

    private ChartColor timeAxisForeground;

    private ChartColor priceAxisForeground;

    private ChartColor extendedHours;

    private ChartColor sessionBreaks;

    private ChartColor menuItemText;

    private ChartColor divider;

    private ChartColor comboBoxBackground;

    private ChartColor comboBoxDisabled;

    private ChartColor colorWheelOvalPickerPrimary;

    private ChartColor colorWheelOvalPickerSecondary;

    private ChartColor priceBubbleText;


    private ChartColor activeDrawing;

    private ChartColor tabBackground;

    private ChartColor tabInactiveForeground;

    /**
     * The selected-tab and shadow colors get AWT defaults, so they are non-null on a fresh
     * instance.
     */
    private ChartColor tabSelectedBackground = ChartColor.valueOf(Color.GRAY);

    private ChartColor tabSelectedForeground = ChartColor.valueOf(Color.WHITE);

    private ChartColor tabShadow = ChartColor.valueOf(Color.GRAY);

}
