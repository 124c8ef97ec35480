package com.fenvetro.dxchartpro.indicator.api.ohlc;

import com.fenvetro.dxchartpro.theme.color.ChartColor;

/**
 * Same colors and theme defaults as CandleStyle: tick colors for borders, fill colors for bodies,
 * wicks shown; captured once at construction.
 */
public class HeikinAshiStyle extends CandleStyle {

    public HeikinAshiStyle() {}

    /**
     * Arguments are stored as given, with no null checks; argument order is border up, border
     * down, fill up, fill down, neutral.
     */
    public HeikinAshiStyle(ChartColor uptickBorderColor, ChartColor downtickBorderColor, ChartColor uptickFillColor, ChartColor downtickFillColor, ChartColor neutralColor, boolean showWicks) {
        super(uptickBorderColor, downtickBorderColor, uptickFillColor, downtickFillColor, neutralColor, showWicks);
    }
}
