/*
 * Symbol indicator for a Heikin-Ashi series that passes its model, chart model, drawings and
 * painter straight to SymbolIndicator. It changes two hooks: bubble ticks use the candle
 * calculation strategy, and it reports that it has no line plots.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HeikinAshiSettingsModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.model.ChartModel;

import org.jetbrains.annotations.NotNull;

public class HeikinAshiSymbolIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>>
        extends SymbolIndicator<HeikinAshiSettingsModel, SymbolModel<HeikinAshiSettingsModel>, D, DS> {

    public HeikinAshiSymbolIndicator(SymbolModel<HeikinAshiSettingsModel> model, ChartModel<?, ?> chartModel,
                                     DS drawings, PlotPainter<Ohlc, HeikinAshiSettingsModel> painter) {
        super(model, chartModel, drawings, painter);
    }

    @Override
    @NotNull
    protected OhlcTickCalculationStrategy getBubbleTickCalculationStrategy() {
        // Uses CANDLE where TickSymbolIndicator uses TICK for the bubble tick calculation.
        return OhlcTickCalculationStrategy.CANDLE;
    }

    @Override
    protected boolean hasLinePlots() {
        // Always false, whatever the settings say.
        return false;
    }
}
