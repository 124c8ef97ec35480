/*
 * Builds bordered settings for the equivolume representation from a style's uptick and downtick
 * border colors, its neutral color and its up and down fill colors. There is no wick control, and
 * a repaint fires after construction.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.EquivolumeStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;

public class EquivolumeSettingsModel extends SymbolSettingsBorderedModel {
    public EquivolumeSettingsModel(EquivolumeStyle style) {
        super(
            OhlcRepresentation.EQUIVOLUME,
            style.getUptickBorderColor(),
            style.getDowntickBorderColor(),
            style.getNeutralColor(),
            style.getUptickFillColor(),
            style.getDowntickFillColor()
        );
        fireModelChanged(IndicatorEvent.REPAINT);
    }
}
