/*
 * Holds the bullish and bearish colors of a cloud-style plot group and whether each may be
 * customized, all fixed at construction. The two shorter constructors feed into the four-argument
 * one with both flags false.
 */
package com.fenvetro.dxchartpro.indicator.api;

import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

/**
 * Describes custom appearance of an indicator which displays its data as a cloud.
 */
public final class IndicatorCloudStyle implements IndicatorPlotGroupStyle {
    private final ChartColor bullishColor;
    private final ChartColor bearishColor;
    private final boolean bullishColorCustomizable;
    private final boolean bearishColorCustomizable;

    public IndicatorCloudStyle() {
        // Takes its colors from the current theme: palette 0 becomes the bearish color and palette
        // 1 the bullish one, because the two-argument constructor takes bearish first.
        this(ThemeLoader.getCurrentTheme().getPalette0Color(), ThemeLoader.getCurrentTheme().getPalette1Color());
    }

    /**
     * Bearish comes first here, but the delegate call reorders them, so passing (red, green) gives
     * bearish red and bullish green.
     */
    public IndicatorCloudStyle(ChartColor bearishColor, ChartColor bullishColor) {
        this(bullishColor, false, bearishColor, false);
    }

    /**
     * Bullish first, as the script loader passes its first and second cloud colors.
     */
    public IndicatorCloudStyle(ChartColor bullishColor, boolean bullishColorCustomizable,
                               ChartColor bearishColor, boolean bearishColorCustomizable) {
        this.bullishColor = bullishColor;
        this.bearishColor = bearishColor;
        this.bullishColorCustomizable = bullishColorCustomizable;
        this.bearishColorCustomizable = bearishColorCustomizable;
    }

    public boolean isBullishColorCustomizable() {
        return bullishColorCustomizable;
    }

    public boolean isBearishColorCustomizable() {
        return bearishColorCustomizable;
    }

    public ChartColor getBullishColor() {
        return bullishColor;
    }

    public ChartColor getBearishColor() {
        return bearishColor;
    }
}
