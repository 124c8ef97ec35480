/*
 * Reuses the candle border, fill and wick settings for the tick representation; a repaint fires in
 * the candle constructor and again here.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.ohlc.TickStyle;

public class TickSettingsModel extends CandleSettingsModel {
    public TickSettingsModel(TickStyle style) {
        super(OhlcRepresentation.TICK, style);
        fireModelChanged(IndicatorEvent.REPAINT);
    }
}
