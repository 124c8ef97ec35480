/*
 * Builds a five-color bordered model from a CandleStyle, with border colors for uptick and
 * downtick, a neutral color, and fill colors for uptick and downtick.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.CandleStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;

/**
 * Model with 5 colors, which supports border colors of candles
 * and also colors for fill depending on uptick/downtick choice.
 */
public class CandleSettingsModel extends SymbolSettingsBorderedModel {

    /**
     * Defaults the representation to CANDLE; the two-argument form lets other representations
     * reuse a candle style.
     */
    public CandleSettingsModel(CandleStyle candleStyle) {
        this(OhlcRepresentation.CANDLE, candleStyle);
    }

    public CandleSettingsModel(OhlcRepresentation representation, CandleStyle candleStyle) {
        super(representation,
            candleStyle.getUptickBorderColor(),
            candleStyle.getDowntickBorderColor(),
            candleStyle.getNeutralColor(),
            candleStyle.getUptickFillColor(),
            candleStyle.getDowntickFillColor()
        );
        // Fired after super has stored all five colors, so a repaint sees the complete set.
        fireModelChanged(IndicatorEvent.REPAINT);
    }
}
