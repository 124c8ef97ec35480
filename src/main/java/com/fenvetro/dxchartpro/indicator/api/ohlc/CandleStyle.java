/*
 * Holds candle settings: a border and a fill color for up ticks and for down ticks, one neutral
 * color, and a flag for showing wicks. Every field is final and set once by the full constructor.
 * The no-argument constructor fills them from the current theme and turns wicks on.
 */
package com.fenvetro.dxchartpro.indicator.api.ohlc;

import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class CandleStyle {
    private final ChartColor uptickBorderColor;
    private final ChartColor downtickBorderColor;
    private final ChartColor uptickFillColor;
    private final ChartColor downtickFillColor;
    /**
     * Neutral has only one color, while up and down each have a border and a fill color.
     */
    private final ChartColor neutralColor;
    private final boolean showWicks;

    /**
     * Border colors come from the theme's tick colors and fill colors from its fill colors;
     * showWicks defaults to true.
     */
    public CandleStyle() {
        this(
                ThemeLoader.getCurrentTheme().getUpTickColor(),
                ThemeLoader.getCurrentTheme().getDownTickColor(),
                ThemeLoader.getCurrentTheme().getUpTickFillColor(),
                ThemeLoader.getCurrentTheme().getDownTickFillColor(),
                ThemeLoader.getCurrentTheme().getNeutralColor(),
                true
        );
    }

    public ChartColor getUptickBorderColor() {
        return uptickBorderColor;
    }

    public ChartColor getDowntickBorderColor() {
        return downtickBorderColor;
    }

    public ChartColor getUptickFillColor() {
        return uptickFillColor;
    }

    public ChartColor getDowntickFillColor() {
        return downtickFillColor;
    }

    public ChartColor getNeutralColor() {
        return neutralColor;
    }

    public boolean isShowWicks() {
        return showWicks;
    }

    /**
     * The arguments go border up, border down, fill up, fill down, neutral, wicks; all five colors
     * share one type, so swapping two still compiles.
     */
    public CandleStyle(ChartColor uptickBorderColor, ChartColor downtickBorderColor, ChartColor uptickFillColor, ChartColor downtickFillColor, ChartColor neutralColor, boolean showWicks) {
        this.uptickBorderColor = uptickBorderColor;
        this.downtickBorderColor = downtickBorderColor;
        this.uptickFillColor = uptickFillColor;
        this.downtickFillColor = downtickFillColor;
        this.neutralColor = neutralColor;
        this.showWicks = showWicks;
    }
}
