/*
 * Builds three-color settings for the HLC bar representation from the style's uptick, downtick and
 * neutral colors, then fires a repaint event once the colors are set.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.HlcBarStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;

public class HlcBarSettingsModel extends SymbolSettings3ColorsModel {

    public HlcBarSettingsModel(HlcBarStyle style) {
        super(OhlcRepresentation.HLC_BAR, style.getUptickColor(), style.getDowntickColor(), style.getNeutralColor());
        fireModelChanged(IndicatorEvent.REPAINT);
    }

}
