/*
 * Immutable set of uptick, downtick and neutral colors that subclasses such as HistogramStyle
 * inherit. The colors are fixed in the constructor and afterwards only read through the getters.
 * The no-argument constructor fills all three from whatever theme ThemeLoader reports as current
 * at that moment, while the three-argument constructor stores the given colors as passed.
 */
package com.fenvetro.dxchartpro.indicator.api.ohlc;

import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import org.jetbrains.annotations.NotNull;

public class ThreeColorStyle {
    @NotNull
    private final ChartColor uptickColor;
    @NotNull
    private final ChartColor downtickColor;
    @NotNull
    private final ChartColor neutralColor;

    @NotNull
    public ChartColor getUptickColor() {
        return uptickColor;
    }

    @NotNull
    public ChartColor getDowntickColor() {
        return downtickColor;
    }

    @NotNull
    public ChartColor getNeutralColor() {
        return neutralColor;
    }

    @SuppressWarnings("unused")
    public ThreeColorStyle() {
        // Takes a snapshot of the current theme: an instance keeps these colors even if the theme
        // changes later.
        this(
                ThemeLoader.getCurrentTheme().getUpTickColor(),
                ThemeLoader.getCurrentTheme().getDownTickColor(),
                ThemeLoader.getCurrentTheme().getNeutralColor()
        );
    }

    public ThreeColorStyle(
            @NotNull ChartColor uptickColor,
            @NotNull ChartColor downtickColor,
            @NotNull ChartColor neutralColor) {
        this.uptickColor = uptickColor;
        this.downtickColor = downtickColor;
        this.neutralColor = neutralColor;
    }
}
