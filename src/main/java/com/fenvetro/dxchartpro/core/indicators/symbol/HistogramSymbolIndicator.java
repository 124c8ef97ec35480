/*
 * Histogram chart type for the main symbol, built on ContinuousSymbolIndicator with histogram
 * settings and an injected painter. Drawing, ranges and the axis converter come from the parents.
 * Only the tick strategy that colours the last-price bubble differs.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HistogramSettingsModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.model.ChartModel;

import org.jetbrains.annotations.NotNull;

public class HistogramSymbolIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>>
    extends ContinuousSymbolIndicator<HistogramSettingsModel, SymbolModel<HistogramSettingsModel>, D, DS> {

    public HistogramSymbolIndicator(
        SymbolModel<HistogramSettingsModel> model,
        ChartModel<?, ?> chartModel,
        DS drawingStorage,
        PlotPainter<Ohlc, HistogramSettingsModel> painter
    ) {
        super(model, chartModel, drawingStorage, painter);
    }

    @Override
    @NotNull
    protected OhlcTickCalculationStrategy getBubbleTickCalculationStrategy() {
        // The last-price bubble lambda in SymbolIndicator reads this each time it is evaluated.
        // The settings' getRequiredFinalColor then picks the bubble colour for the last valid
        // candle under the HISTOGRAM strategy.
        return OhlcTickCalculationStrategy.HISTOGRAM;
    }
}
