/*
 * Baseline chart type for the main symbol, built on ContinuousSymbolIndicator with baseline
 * settings and a painter passed in by the caller. Its one change from SymbolIndicator is the tick
 * strategy that colours the last-price bubble on the price axis.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.BaselineSettingsModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.model.ChartModel;

import org.jetbrains.annotations.NotNull;

public class BaselineSymbolIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>>
    extends ContinuousSymbolIndicator<BaselineSettingsModel, SymbolModel<BaselineSettingsModel>, D, DS> {

    public BaselineSymbolIndicator(
        SymbolModel<BaselineSettingsModel> symbolModel,
        ChartModel<?, ?> chartModel,
        DS drawingStorage,
        PlotPainter<Ohlc, BaselineSettingsModel> painter
    ) {
        super(symbolModel, chartModel, drawingStorage, painter);
    }

    @Override
    @NotNull
    protected OhlcTickCalculationStrategy getBubbleTickCalculationStrategy() {
        // The last-price bubble built in SymbolIndicator's constructor reads this value each time
        // it is evaluated. So the bubble colour comes from the settings' final-colour rule under
        // the LINE strategy instead of the NEUTRAL default.
        return OhlcTickCalculationStrategy.LINE;
    }
}
