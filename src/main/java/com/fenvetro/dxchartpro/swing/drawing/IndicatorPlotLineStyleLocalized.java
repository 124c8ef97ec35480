/*
 * Wraps each IndicatorPlotLineStyle constant so that toString returns its localized message, which
 * makes combo boxes and lists show translated names.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

public enum IndicatorPlotLineStyleLocalized {
    NO(IndicatorPlotLineStyle.NO),
    SOLID(IndicatorPlotLineStyle.SOLID),
    DOTTED(IndicatorPlotLineStyle.DOTTED),
    SHORTDASHED(IndicatorPlotLineStyle.SHORTDASHED),
    DOTDASHED(IndicatorPlotLineStyle.DOTDASHED),
    LONGDASHED(IndicatorPlotLineStyle.LONGDASHED),
    PIECEWISE(IndicatorPlotLineStyle.PIECEWISE);

    private final IndicatorPlotLineStyle source;

    IndicatorPlotLineStyleLocalized(IndicatorPlotLineStyle source) {
        this.source = source;
    }

    public IndicatorPlotLineStyle getSource() {
        return source;
    }

    public static IndicatorPlotLineStyleLocalized convert(IndicatorPlotLineStyle source) {
        // The lookup is by constant name, so each source constant needs a same-named constant
        // here; valueOf throws IllegalArgumentException for an unmatched name.
        return valueOf(source.name());
    }

    @Override
    public String toString() {
        return L10N.getMessage(source);
    }

}
