/*
 * Line chart type. It is a continuous symbol indicator, so it reports line plots, and it colours
 * the price-axis bubble of the last close with the LINE tick strategy.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.LineSettingsModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.model.ChartModel;

import org.jetbrains.annotations.NotNull;

public class LineSymbolIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>>
    extends ContinuousSymbolIndicator<LineSettingsModel, SymbolModel<LineSettingsModel>, D, DS> {

    public LineSymbolIndicator(SymbolModel<LineSettingsModel> model, ChartModel<?, ?> chartModel, DS drawings,
                               PlotPainter<Ohlc, LineSettingsModel> painter) {
        super(model, chartModel, drawings, painter);
    }

    @NotNull
    @Override
    protected OhlcTickCalculationStrategy getBubbleTickCalculationStrategy() {
        // Used by the inherited bubble when it asks the settings for the final colour.
        return OhlcTickCalculationStrategy.LINE;
    }

}
