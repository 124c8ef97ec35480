/*
 * Symbol indicator for tick charts, built on ContinuousSymbolIndicator with TickSettingsModel
 * settings. It changes only how the last-price bubble is coloured and passes everything else
 * through to its superclass.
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

public class TickSymbolIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>> extends ContinuousSymbolIndicator<TickSettingsModel, SymbolModel<TickSettingsModel>, D, DS> {

    public TickSymbolIndicator(SymbolModel<TickSettingsModel> model, ChartModel<?, ?> chartModel, DS drawings,
        PlotPainter<Ohlc, TickSettingsModel> painter)
    {
        super(model, chartModel, drawings, painter);
    }

    @NotNull
    @Override
    protected OhlcTickCalculationStrategy getBubbleTickCalculationStrategy() {
        // The LINE strategy is used by getRequiredFinalColor when the bubble colour is worked out
        // for the latest candle with a close.
        return OhlcTickCalculationStrategy.LINE;
    }
}
