/*
 * Candle chart type with no line plots. It colours its bubble with the CANDLE tick strategy, the
 * same strategy the Heikin-Ashi indicator uses.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.CandleSettingsModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.model.ChartModel;

import org.jetbrains.annotations.NotNull;

public class CandleSymbolIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>>
        extends SymbolIndicator<CandleSettingsModel, SymbolModel<CandleSettingsModel>, D, DS> {

    public CandleSymbolIndicator(SymbolModel<CandleSettingsModel> model, ChartModel<?, ?> data, DS drawings,
                                 PlotPainter<Ohlc, CandleSettingsModel> painter) {
        super(model, data, drawings, painter);
    }

    @NotNull
    @Override
    protected OhlcTickCalculationStrategy getBubbleTickCalculationStrategy() {
        // Replaces the NEUTRAL default that SymbolIndicator uses.
        return OhlcTickCalculationStrategy.CANDLE;
    }

    @Override
    protected boolean hasLinePlots() {
        return false;
    }

}
