/*
 * Trend chart type for the main symbol, extending SymbolIndicator directly with trend settings and
 * an injected painter. It reports no line plots. It colours the last-price bubble with the TREND
 * tick strategy, so the bubble colour follows the settings' trend rule.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.TrendSettingsModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.model.ChartModel;

import org.jetbrains.annotations.NotNull;

public class TrendSymbolIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>>
    extends SymbolIndicator<TrendSettingsModel, SymbolModel<TrendSettingsModel>, D, DS> {

    public TrendSymbolIndicator(
        SymbolModel<TrendSettingsModel> model,
        ChartModel<?, ?> chartModel,
        DS drawingStorage,
        PlotPainter<Ohlc, TrendSettingsModel> painter
    ) {
        super(model, chartModel, drawingStorage, painter);
    }

    @Override
    @NotNull
    protected OhlcTickCalculationStrategy getBubbleTickCalculationStrategy() {
        // The bubble lambda in SymbolIndicator reads this when evaluated. The settings then colour
        // the last valid close under the TREND strategy.
        return OhlcTickCalculationStrategy.TREND;
    }

    @Override
    protected boolean hasLinePlots() {
        return false;
    }
}
