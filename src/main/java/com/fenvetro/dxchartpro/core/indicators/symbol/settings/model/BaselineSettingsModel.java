/*
 * Builds three-color settings for the baseline representation from a line style's uptick, downtick
 * and neutral colors, and fires no repaint when constructed.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.indicator.api.ohlc.LineStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;

public class BaselineSettingsModel extends SymbolSettings3ColorsModel {
    public BaselineSettingsModel(LineStyle style) {
        super(OhlcRepresentation.BASELINE, style.getUptickColor(), style.getDowntickColor(), style.getNeutralColor());
    }
}
