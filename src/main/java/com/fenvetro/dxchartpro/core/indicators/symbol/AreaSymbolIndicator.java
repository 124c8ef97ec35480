/*
 * Area chart type. It is a continuous symbol indicator, so it reports line plots, and it colours
 * its price-axis bubble with the AREA tick strategy.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.AreaSettingsModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.model.ChartModel;

import org.jetbrains.annotations.NotNull;

public class AreaSymbolIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>>
    extends ContinuousSymbolIndicator<AreaSettingsModel, SymbolModel<AreaSettingsModel>, D, DS> {

    public AreaSymbolIndicator(SymbolModel<AreaSettingsModel> model, ChartModel<?, ?> chartModel, DS drawings,
                               PlotPainter<Ohlc, AreaSettingsModel> painter) {
        super(model, chartModel, drawings, painter);
    }

    @NotNull
    @Override
    protected OhlcTickCalculationStrategy getBubbleTickCalculationStrategy() {
        // Read each time the inherited bubble is evaluated, to choose the colour of the last
        // close.
        return OhlcTickCalculationStrategy.AREA;
    }

}
