/*
 * Builds three-color settings for the line representation from a line style's uptick, downtick and
 * neutral colors, then fires a repaint event once the colors are stored.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.LineStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;

public class LineSettingsModel extends SymbolSettings3ColorsModel {
    public LineSettingsModel(LineStyle style) {
        super(OhlcRepresentation.LINE, style.getUptickColor(), style.getDowntickColor(), style.getNeutralColor());
        fireModelChanged(IndicatorEvent.REPAINT);
    }
}
