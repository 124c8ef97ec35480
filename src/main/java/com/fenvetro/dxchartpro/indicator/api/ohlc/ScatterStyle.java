/*
 * Immutable single-color style for scatter points; the color is either passed in or taken from the
 * current theme's neutral color when the object is built.
 */
package com.fenvetro.dxchartpro.indicator.api.ohlc;

import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import org.jetbrains.annotations.NotNull;

public final class ScatterStyle {
    @NotNull
    private final ChartColor color;
    @NotNull
    public ChartColor getColor() {
        return color;
    }

    @SuppressWarnings("unused")
    public ScatterStyle() {
        // The theme is read once here, so a later theme change does not alter this instance.
        this(
                ThemeLoader.getCurrentTheme().getNeutralColor()
        );
    }

    public ScatterStyle(@NotNull ChartColor color) {
        this.color = color;
    }
}
