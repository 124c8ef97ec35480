/*
 * Symbol indicator for range-bar charts, which extends SymbolIndicator with RangeBarSettingsModel
 * settings. It reports no line plots and takes its bubble tick strategy from the chart
 * specification, not from a fixed constant.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RangeBarSettingsModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.model.ChartModel;

import org.jetbrains.annotations.NotNull;

public class RangeBarSymbolIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>> extends SymbolIndicator<RangeBarSettingsModel, SymbolModel<RangeBarSettingsModel>, D, DS> {

    public RangeBarSymbolIndicator(SymbolModel<RangeBarSettingsModel> model, ChartModel<?, ?> chartModel, DS drawings, PlotPainter<Ohlc, RangeBarSettingsModel> painter) {
        super(model, chartModel, drawings, painter);
    }

    @Override
    protected boolean hasLinePlots() {
        // Always false for range bars.
        return false;
    }

    @NotNull
    @Override
    protected OhlcTickCalculationStrategy getBubbleTickCalculationStrategy() {
        // Read from the specification each time the bubble is evaluated, so the bubble follows
        // whatever bar tick strategy the specification returns at that moment.
        return chartModel.getSpecification().getBarTickStrategy();
    }
}
