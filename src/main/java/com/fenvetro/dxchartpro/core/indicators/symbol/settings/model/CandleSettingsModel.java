/*
 * Builds bordered candle settings with wick visibility from a candle style: border colors, neutral
 * color, up and down fill colors, and the wick flag. It fires a repaint once construction is done.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.CandleStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;

public class CandleSettingsModel extends SymbolSettingsBorderedModelWithWicks {
    public CandleSettingsModel(CandleStyle style) {
        this(OhlcRepresentation.CANDLE, style);
    }

    /**
     * Lets subclasses reuse the candle color mapping under their own representation. This
     * constructor fires one repaint, and subclasses such as the Renko and tick models fire
     * another.
     */
    public CandleSettingsModel(OhlcRepresentation representation, CandleStyle style) {
        super(
            representation,
            style.getUptickBorderColor(),
            style.getDowntickBorderColor(),
            style.getNeutralColor(),
            style.getUptickFillColor(),
            style.getDowntickFillColor(),
            style.isShowWicks()
        );
        fireModelChanged(IndicatorEvent.REPAINT);
    }
}
