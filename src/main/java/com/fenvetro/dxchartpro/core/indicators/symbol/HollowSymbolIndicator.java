/*
 * Hollow-candle chart type for the main symbol, extending SymbolIndicator directly with hollow
 * settings and an injected painter. It changes two things from the parent: it reports no line
 * plots, and it colours the last-price bubble with the HOLLOW tick strategy. All painting goes
 * through the painter.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.HollowSettingsModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.model.ChartModel;

import org.jetbrains.annotations.NotNull;

public class HollowSymbolIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>>
    extends SymbolIndicator<HollowSettingsModel, SymbolModel<HollowSettingsModel>, D, DS> {

    public HollowSymbolIndicator(
        SymbolModel<HollowSettingsModel> model,
        ChartModel<?, ?> chartModel,
        DS drawingStorage,
        PlotPainter<Ohlc, HollowSettingsModel> painter
    ) {
        super(model, chartModel, drawingStorage, painter);
    }

    @Override
    protected boolean hasLinePlots() {
        return false;
    }

    @Override
    @NotNull
    protected OhlcTickCalculationStrategy getBubbleTickCalculationStrategy() {
        // The bubble lambda in SymbolIndicator reads this lazily. The last non-NaN close is
        // therefore coloured by the settings under the HOLLOW strategy.
        return OhlcTickCalculationStrategy.HOLLOW;
    }
}
