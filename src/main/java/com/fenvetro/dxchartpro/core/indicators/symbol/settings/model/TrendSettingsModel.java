/*
 * Reuses the candle border, fill and wick settings for the trend representation; the candle
 * constructor fires the initial repaint.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.indicator.api.ohlc.TrendStyle;

public class TrendSettingsModel extends CandleSettingsModel {
    public TrendSettingsModel(TrendStyle style) {
        super(OhlcRepresentation.TREND, style);
    }
}
