/*
 * Reuses the candle color and wick settings for the Heikin-Ashi representation; the candle
 * constructor fires the initial repaint.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.indicator.api.ohlc.HeikinAshiStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;

public class HeikinAshiSettingsModel extends CandleSettingsModel {

    public HeikinAshiSettingsModel(HeikinAshiStyle style) {
        super(OhlcRepresentation.HEIKIN_ASHI, style);
    }

}
