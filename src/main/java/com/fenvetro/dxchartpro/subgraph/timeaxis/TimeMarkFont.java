package com.fenvetro.dxchartpro.subgraph.timeaxis;

import com.fenvetro.dxchartpro.core.ChartFontStyle;

import java.util.EnumSet;
import java.util.Set;

/**
 * Font of time axis labels by mark kind: marks of days and longer stand out in bold.
 */
public enum TimeMarkFont {
    MINUTE(ChartFontStyle.NORMAL),
    HOUR(ChartFontStyle.NORMAL),
    DAY(ChartFontStyle.BOLD),
    MONTH(ChartFontStyle.BOLD),
    YEAR(ChartFontStyle.BOLD);

    /**
     * Each constant's set holds exactly one style and is built once, when the enum is initialised.
     */
    private final Set<ChartFontStyle> fontStyles;

    TimeMarkFont(ChartFontStyle fontStyle) {
        this.fontStyles = EnumSet.of(fontStyle);
    }

    public Set<ChartFontStyle> getFontStyles() {
        return fontStyles;
    }
}
