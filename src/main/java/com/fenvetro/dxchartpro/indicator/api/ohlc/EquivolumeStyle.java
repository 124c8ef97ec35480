package com.fenvetro.dxchartpro.indicator.api.ohlc;

import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

/**
 * Style properties for the equivolume OHLC representation.
 */
public class EquivolumeStyle {

    private final ChartColor uptickBorderColor;
    private final ChartColor downtickBorderColor;
    private final ChartColor uptickFillColor;
    private final ChartColor downtickFillColor;
    private final ChartColor neutralColor;
    private final boolean showWicks;

    /**
     * Creates an equivolume style with default properties.
     */
    public EquivolumeStyle() {
        // Each default color is read from the theme that is current when the style is built, so a
        // later theme change does not update an existing instance.
        this(ThemeLoader.getCurrentTheme().getUpTickColor(), ThemeLoader.getCurrentTheme().getDownTickColor(),
            ThemeLoader.getCurrentTheme().getUpTickFillColor(), ThemeLoader.getCurrentTheme().getDownTickFillColor(),
            ThemeLoader.getCurrentTheme().getNeutralColor(), false);
    }

    /**
     * Chart default style "up tick border color" color parameter.
     */
    public ChartColor getUptickBorderColor() {
        return uptickBorderColor;
    }

    /**
     * Chart default style "down tick border color" color parameter.
     */
    public ChartColor getDowntickBorderColor() {
        return downtickBorderColor;
    }

    /**
     * Chart default style "up tick fill color" color parameter.
     */
    public ChartColor getUptickFillColor() {
        return uptickFillColor;
    }

    /**
     * Chart default style "down tick fill color" color parameter.
     */
    public ChartColor getDowntickFillColor() {
        return downtickFillColor;
    }

    /**
     * Chart default style "neutral color" color parameter.
     */
    public ChartColor getNeutralColor() {
        return neutralColor;
    }

    /**
     * Chart default style "show wicks" parameter.
     */
    public boolean isShowWicks() {
        return showWicks;
    }

    /**
     * Creates equivolume style with specified properties.
     */
    public EquivolumeStyle(ChartColor uptickBorderColor, ChartColor downtickBorderColor,
                           ChartColor uptickFillColor, ChartColor downtickFillColor, ChartColor neutralColor,
                           boolean showWicks) {
        this.uptickBorderColor = uptickBorderColor;
        this.downtickBorderColor = downtickBorderColor;
        this.uptickFillColor = uptickFillColor;
        this.downtickFillColor = downtickFillColor;
        this.neutralColor = neutralColor;
        this.showWicks = showWicks;
    }
}
