/*
 * Scatter chart type for the main symbol, extending SymbolIndicator directly with scatter settings
 * and an injected painter. It reports no line plots. It keeps the parent's NEUTRAL strategy for
 * colouring the last-price bubble.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.ScatterSettingsModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.model.ChartModel;

public class ScatterSymbolIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>>
    extends SymbolIndicator<ScatterSettingsModel, SymbolModel<ScatterSettingsModel>, D, DS> {

    public ScatterSymbolIndicator(
        SymbolModel<ScatterSettingsModel> model,
        ChartModel<?, ?> chartModel,
        DS drawingStorage,
        PlotPainter<Ohlc, ScatterSettingsModel> painter
    ) {
        super(model, chartModel, drawingStorage, painter);
    }

    @Override
    protected boolean hasLinePlots() {
        return false;
    }
}
