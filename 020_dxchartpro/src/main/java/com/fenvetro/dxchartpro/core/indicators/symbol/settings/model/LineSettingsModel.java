/*
 * Keeps the uptick, downtick and neutral colors of the line representation in the base-class
 * fields, seeded from a LineStyle, and relies on the inherited getColor to pick one by tick type.
 * Every setter fires REPAINT, and only setNeutralColor also notifies the shared color-change
 * subscriber.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.LineStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

public class LineSettingsModel extends SymbolSettingsModel {
    public LineSettingsModel() {
        this(new LineStyle());
    }

    public LineSettingsModel(LineStyle style) {
        super(OhlcRepresentation.LINE, style.getUptickColor(), style.getDowntickColor(), style.getNeutralColor());

        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public ChartColor getUptickColor() {
        return uptickColor;
    }

    /**
     * Fires REPAINT without calling triggerColorChangeEvent, so the color-change subscriber is not
     * told about this change.
     */
    public void setUptickColor(ChartColor uptickColor) {
        this.uptickColor = uptickColor;

        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public ChartColor getDowntickColor() {
        return downtickColor;
    }

    public void setDowntickColor(ChartColor downtickColor) {
        this.downtickColor = downtickColor;

        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public ChartColor getNeutralColor() {
        return neutralColor;
    }

    public void setNeutralColor(ChartColor neutralColor) {
        this.neutralColor = neutralColor;

        fireModelChanged(IndicatorEvent.REPAINT);
        triggerColorChangeEvent();
    }
}
