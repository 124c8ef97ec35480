/*
 * Holds a single color. The no-argument constructor reads the current theme's neutral color once,
 * when the object is built, and keeps that reference in a final field.
 */
package com.fenvetro.dxchartpro.indicator.api.ohlc;

import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public final class AreaStyle {
    private final ChartColor color;

    public AreaStyle() {
        this(
                ThemeLoader.getCurrentTheme().getNeutralColor()
        );
    }

    public ChartColor getColor() {
        return color;
    }

    public AreaStyle(ChartColor color) {
        this.color = color;
    }
}
