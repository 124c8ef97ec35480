/*
 * Builds the three-color settings for the bar representation from a bar style's uptick, downtick
 * and neutral colors, then fires a repaint event once construction is done.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.BarStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;

public class BarSettingsModel extends SymbolSettings3ColorsModel {

    public BarSettingsModel(BarStyle style) {
        super(OhlcRepresentation.BAR, style.getUptickColor(), style.getDowntickColor(), style.getNeutralColor());
        fireModelChanged(IndicatorEvent.REPAINT);
    }

}
