/*
 * Holds colors for trading drawings: fixed RGB constants, plus getters that read the current theme
 * through ThemeLoader. Callers use only the static members.
 */
package com.fenvetro.dxchartpro.trading.theme;

import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class TradingTheme {

    public static final ChartColor FADED_COLOR = ChartColor.valueOf(0x95, 0x85, 0x43);
    public static final ChartColor BUY_COLOR = ChartColor.valueOf(0x95, 0x85, 0x43);
    public static final ChartColor SELL_COLOR = ChartColor.valueOf(0x95, 0x85, 0x43);
    public static final ChartColor LABEL_PAN_COLOR = ChartColor.valueOf(0, 0, 0);
    public static final ChartColor GROUP_COLOR = ChartColor.valueOf(0, 0, 0);

    /**
     * Each getter asks ThemeLoader for the current theme on every call instead of caching a value,
     * so results follow a theme change.
     */
    public static ChartColor getActiveColor() {
        return ThemeLoader.getCurrentTheme().getActiveDrawingColor();
    }

    public static ChartColor getTextColor() {
        return ThemeLoader.getCurrentTheme().getDefaultExternalDrawingsColor();
    }

    /**
     * Label backgrounds take the app background color from the theme.
     */
    public static ChartColor getLabelBackroundColor() {
        return ThemeLoader.getCurrentTheme().getAppBackgroundColor();
    }

    /**
     * Same theme color as getTextColor, so a label's border and text match.
     */
    public static ChartColor getLabelBorderColor() {
        return ThemeLoader.getCurrentTheme().getDefaultExternalDrawingsColor();
    }

    private TradingTheme() {}

}
