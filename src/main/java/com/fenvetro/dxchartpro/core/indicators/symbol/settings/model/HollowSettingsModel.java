/*
 * Reuses the candle border, fill and wick settings for the hollow representation; the candle
 * constructor fires the initial repaint.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.indicator.api.ohlc.HollowStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;

public class HollowSettingsModel extends CandleSettingsModel {
    public HollowSettingsModel(HollowStyle style) {
        super(OhlcRepresentation.HOLLOW, style);
    }
}
