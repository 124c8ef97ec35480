/*
 * Symbol indicator for equivolume charts, which extends SymbolIndicator directly with
 * EquivolumeSettingsModel settings. It reports that it has no line plots and colours its price
 * bubble with the CANDLE strategy instead of the inherited NEUTRAL one.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.EquivolumeSettingsModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.ohlc.OhlcTickCalculationStrategy;
import com.fenvetro.dxchartpro.model.ChartModel;

import org.jetbrains.annotations.NotNull;

public class EquivolumeSymbolIndicator<D extends Drawing<?>, DS extends InternalDrawings<D, ?>> extends SymbolIndicator<EquivolumeSettingsModel, SymbolModel<EquivolumeSettingsModel>, D, DS> {

    public EquivolumeSymbolIndicator(SymbolModel<EquivolumeSettingsModel> model, ChartModel<?, ?> data, DS drawings, PlotPainter<Ohlc, EquivolumeSettingsModel> painter) {
        super(model, data, drawings, painter);
    }

    @Override
    protected boolean hasLinePlots() {
        // Always false for this chart type, whatever the settings hold.
        return false;
    }

    @NotNull
    @Override
    protected OhlcTickCalculationStrategy getBubbleTickCalculationStrategy() {
        // Replaces NEUTRAL when the bubble colour is computed.
        return OhlcTickCalculationStrategy.CANDLE;
    }
}
