/*
 * Bar chart type with no line plots. Its bubble colour strategy is not fixed: it is read from the
 * chart model's specification each time.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BarSettingsModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.model.ChartModel;

import org.jetbrains.annotations.NotNull;

public class BarSymbolIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>>
    extends SymbolIndicator<BarSettingsModel, SymbolModel<BarSettingsModel>, D, DS> {

    public BarSymbolIndicator(SymbolModel<BarSettingsModel> model, ChartModel<?, ?> data, DS drawings,
                              PlotPainter<Ohlc, BarSettingsModel> painter) {
        super(model, data, drawings, painter);
    }

    @NotNull
    @Override
    protected OhlcTickCalculationStrategy getBubbleTickCalculationStrategy() {
        // Read on every bubble evaluation, so a change in the specification affects the next
        // bubble colour without rebuilding the indicator.
        return chartModel.getSpecification().getBarTickStrategy();
    }

    @Override
    protected boolean hasLinePlots() {
        return false;
    }

}
