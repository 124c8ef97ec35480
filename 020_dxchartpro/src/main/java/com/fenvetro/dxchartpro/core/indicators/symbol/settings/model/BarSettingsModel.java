/*
 * Keeps the uptick, downtick and neutral colors of the bar representation in the base-class
 * fields, seeded from a BarStyle. Each setter replaces one color, passes REPAINT to
 * fireModelChanged and then notifies the shared color-change subscriber. Coloring itself comes
 * from the inherited getColor, which picks a color by tick type and ignores the fill flag.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.settings.model;

import com.fenvetro.dxchartpro.event.IndicatorEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.BarStyle;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcRepresentation;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BarSettingsModel extends SymbolSettingsModel {
    private static final Logger log = LoggerFactory.getLogger(BarSettingsModel.class);

    public BarSettingsModel() {
        this(new BarStyle());
    }

    /**
     * The no-argument constructor delegates here with a default BarStyle, so either path fires a
     * single REPAINT after the base constructor has stored all three colors.
     */
    public BarSettingsModel(BarStyle style) {
        super(OhlcRepresentation.BAR, style.getUptickColor(), style.getDowntickColor(), style.getNeutralColor());

        fireModelChanged(IndicatorEvent.REPAINT);
    }

    public ChartColor getUptickColor() {
        return uptickColor;
    }

    public void setUptickColor(ChartColor uptickColor) {
        this.uptickColor = uptickColor;

        fireModelChanged(IndicatorEvent.REPAINT);
        triggerColorChangeEvent();
    }

    public ChartColor getDowntickColor() {
        return downtickColor;
    }

    public void setDowntickColor(ChartColor downtickColor) {
        this.downtickColor = downtickColor;

        fireModelChanged(IndicatorEvent.REPAINT);
        triggerColorChangeEvent();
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
