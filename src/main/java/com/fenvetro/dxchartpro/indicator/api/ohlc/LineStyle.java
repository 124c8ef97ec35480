/*
 * Holds the colors for up, down and neutral ticks of a line, given directly or taken from the
 * current theme.
 */
package com.fenvetro.dxchartpro.indicator.api.ohlc;

import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class LineStyle {
    private final ChartColor uptickColor;
    private final ChartColor downtickColor;
    private final ChartColor neutralColor;

    /**
     * The theme is queried once per color when the style is built; the final fields are not read
     * from it again.
     */
    public LineStyle() {
        this(
                ThemeLoader.getCurrentTheme().getUpTickColor(),
                ThemeLoader.getCurrentTheme().getDownTickColor(),
                ThemeLoader.getCurrentTheme().getNeutralColor()
        );
    }

    public ChartColor getUptickColor() {
        return uptickColor;
    }

    public ChartColor getDowntickColor() {
        return downtickColor;
    }

    public ChartColor getNeutralColor() {
        return neutralColor;
    }

    public LineStyle(ChartColor uptickColor, ChartColor downtickColor, ChartColor neutralColor) {
        this.uptickColor = uptickColor;
        this.downtickColor = downtickColor;
        this.neutralColor = neutralColor;
    }
}
