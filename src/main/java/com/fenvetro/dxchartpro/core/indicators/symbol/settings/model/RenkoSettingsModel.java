/*
 * Reuses the candle border, fill and wick settings for the Renko representation; a repaint fires
 * in the candle constructor and again here.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.ohlc.RenkoStyle;

public class RenkoSettingsModel extends CandleSettingsModel {
    public RenkoSettingsModel(RenkoStyle style) {
        super(OhlcRepresentation.RENKO, style);
        fireModelChanged(IndicatorEvent.REPAINT);
    }
}
