/*
 * Builds three-color settings for the range bar representation from the style's uptick, downtick
 * and neutral colors, then fires a repaint event once the colors are stored.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.ohlc.RangeBarStyle;

public class RangeBarSettingsModel extends SymbolSettings3ColorsModel {

    public RangeBarSettingsModel(RangeBarStyle style) {
        super(OhlcRepresentation.RANGE_BAR, style.getUptickColor(), style.getDowntickColor(), style.getNeutralColor());
        fireModelChanged(IndicatorEvent.REPAINT);
    }
}
