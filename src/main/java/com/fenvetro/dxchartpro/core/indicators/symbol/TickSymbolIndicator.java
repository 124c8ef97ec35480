/*
 * Symbol indicator for tick series, built on ContinuousSymbolIndicator rather than
 * SymbolIndicator. Construction passes every argument to the superclass unchanged, and the only
 * override picks the TICK strategy for bubble tick calculation.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TickSettingsModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.model.ChartModel;

import org.jetbrains.annotations.NotNull;

public class TickSymbolIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>>
        extends ContinuousSymbolIndicator<TickSettingsModel, SymbolModel<TickSettingsModel>, D, DS> {

    public TickSymbolIndicator(SymbolModel<TickSettingsModel> model, ChartModel<?, ?> chartModel,
                               DS drawings, PlotPainter<Ohlc, TickSettingsModel> painter) {
        super(model, chartModel, drawings, painter);
    }

    @Override
    @NotNull
    protected OhlcTickCalculationStrategy getBubbleTickCalculationStrategy() {
        // Uses TICK, not the CANDLE strategy that HeikinAshiSymbolIndicator returns for the same
        // hook.
        return OhlcTickCalculationStrategy.TICK;
    }
}
