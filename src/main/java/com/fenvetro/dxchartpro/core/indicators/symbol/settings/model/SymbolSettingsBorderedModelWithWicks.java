/*
 * Adds a wick visibility flag to the bordered border-and-fill color model. The flag is set by the
 * constructor and changes only through setShowWicks.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class SymbolSettingsBorderedModelWithWicks extends SymbolSettingsBorderedModel {
    private boolean showWicks;

    protected SymbolSettingsBorderedModelWithWicks(
        OhlcRepresentation representation, ChartColor uptickColor, ChartColor downtickColor, ChartColor neutralColor,
        ChartColor uptickFillColor, ChartColor downtickFillColor,
        boolean showWicks
    ) {
        super(representation, uptickColor, downtickColor, neutralColor, uptickFillColor, downtickFillColor);
        this.showWicks = showWicks;
    }

    /**
     * Fires a repaint only when the flag actually changes. Unlike the color setters, it does not
     * notify the color-picker subscriber.
     */
    public void setShowWicks(boolean showWicks) {
        if (this.showWicks != showWicks) {
            this.showWicks = showWicks;
            fireModelChanged(IndicatorEvent.REPAINT);
        }
    }
}
