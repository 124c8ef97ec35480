/*
 * Symbol indicator for Renko charts, built on ContinuousSymbolIndicator with RenkoSettingsModel
 * settings. It reports no line plots and colours the last-price bubble with the CANDLE strategy.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.RenkoSettingsModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.model.ChartModel;

import org.jetbrains.annotations.NotNull;

public class RenkoSymbolIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>> extends ContinuousSymbolIndicator<RenkoSettingsModel, SymbolModel<RenkoSettingsModel>, D, DS> {

    public RenkoSymbolIndicator(SymbolModel<RenkoSettingsModel> model, ChartModel<?, ?> chartModel, DS drawings, PlotPainter<Ohlc, RenkoSettingsModel> painter) {
        super(model, chartModel, drawings, painter);
    }

    @Override
    protected boolean hasLinePlots() {
        // Always false for Renko, overriding whatever the superclass chain returns.
        return false;
    }

    @NotNull
    @Override
    protected OhlcTickCalculationStrategy getBubbleTickCalculationStrategy() {
        // Replaces the NEUTRAL default when the bubble colour is computed.
        return OhlcTickCalculationStrategy.CANDLE;
    }
}
