/*
 * Shared base for symbol chart types drawn as a continuous series, such as line and area. Its only
 * change is to report that line plots exist.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.model.ChartModel;

public abstract class ContinuousSymbolIndicator<S extends SymbolSettingsModel, M extends SymbolModel<S>,
        D extends Drawing<?>, DS extends InternalDrawings<D, ?>>
    extends SymbolIndicator<S, M, D, DS> {

    protected ContinuousSymbolIndicator(M model, ChartModel<?, ?> chartModel, DS drawings,
                                        PlotPainter<Ohlc, S> painter) {
        super(model, chartModel, drawings, painter);
    }

    @Override
    protected boolean hasLinePlots() {
        // Its bar, candle and Heikin-Ashi siblings return false here.
        return true;
    }

}
