/*
 * Builds three-color settings for the histogram representation from a histogram style's uptick,
 * downtick and neutral colors, with no repaint fired on construction.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.indicator.api.ohlc.HistogramStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;

public class HistogramSettingsModel extends SymbolSettings3ColorsModel {
    public HistogramSettingsModel(HistogramStyle style) {
        super(OhlcRepresentation.HISTOGRAM, style.getUptickColor(), style.getDowntickColor(), style.getNeutralColor());
    }
}
