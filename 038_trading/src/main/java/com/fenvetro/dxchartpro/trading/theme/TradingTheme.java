/*
 * Holds fixed colors for the trading parts of the chart as shared constants that other classes
 * read directly.
 */
package com.fenvetro.dxchartpro.trading.theme;

import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class TradingTheme {
    public static final ChartColor FADED_COLOR = ChartColor.valueOf(0, 0, 0);
    public static final ChartColor BUY_COLOR = ChartColor.valueOf(0, 0, 0);
    public static final ChartColor SELL_COLOR = ChartColor.valueOf(0, 0, 0);
    public static final ChartColor ACTIVE_COLOR = ChartColor.valueOf(0, 0, 0);
    public static final ChartColor GROUP_COLOR = ChartColor.valueOf(0, 0, 0);
    public static final ChartColor TEXT_COLOR = ChartColor.valueOf(0, 0, 0);
    public static final ChartColor LABEL_PAN_COLOR = ChartColor.valueOf(0, 0, 0);
    /**
     * The label background and border differ from each other and from the constants above, so a
     * label's fill and outline get colors of their own.
     */
    public static final ChartColor LABEL_BACKGROUND_COLOR = ChartColor.valueOf(51, 51, 51);
    public static final ChartColor LABEL_BORDER_COLOR = ChartColor.valueOf(65, 65, 65);

}
