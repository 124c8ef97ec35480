/*
 * Mutable Lombok @Data holder for the colors of ticks, axes, sessions, menus, combo boxes, color
 * wheel, price bubble, drawings and tabs; every field stays null until set.
 */
package com.fenvetro.dxchartpro.theme.model;

import com.fenvetro.dxchartpro.theme.color.ChartColor;
import lombok.Data;

@Data
public class Layout {
    /**
     * Down and up ticks each pair a color with a separate fill color.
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
}
