package com.fenvetro.dxchartpro.indicator.api.ohlc;

import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

/**
 * Style properties for the Range Bar OHLC representation.
 */
public class RangeBarStyle {

    private final ChartColor uptickColor;
    private final ChartColor downtickColor;
    private final ChartColor neutralColor;

    /**
     * Creates a range bar style with default properties.
     */
    public RangeBarStyle() {
        // The default colors come from the theme that is current when the style is created, and
        // they are not refreshed on a later theme change.
        this(ThemeLoader.getCurrentTheme().getUpTickColor(), ThemeLoader.getCurrentTheme().getDownTickColor(),
            ThemeLoader.getCurrentTheme().getNeutralColor());
    }

    /**
     * Chart default style "up tick color" color parameter.
     */
    public ChartColor getUptickColor() {
        return uptickColor;
    }

    /**
     * Chart default style "down tick color" color parameter.
     */
    public ChartColor getDowntickColor() {
        return downtickColor;
    }

    /**
     * Chart default style "neutral color" color parameter.
     */
    public ChartColor getNeutralColor() {
        return neutralColor;
    }

    /**
     * Creates range bar style with specified properties.
     */
    public RangeBarStyle(ChartColor uptickColor, ChartColor downtickColor, ChartColor neutralColor) {
        this.uptickColor = uptickColor;
        this.downtickColor = downtickColor;
        this.neutralColor = neutralColor;
    }
}
