/*
 * Reduces each Ohlc bar to its close price, both in the value helper that subclasses can draw from
 * and in the per-index min/max range.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;

public abstract class ContinuousSymbolPainter<S extends SymbolSettingsModel> implements PlotPainter<Ohlc, S> {
    /**
     * Returns close value for element with specified index
     */
    protected static double getValue(ValueList<? extends Ohlc> plotValues, int i) {
        Ohlc element = plotValues.getElement(i);
        // A missing element yields NaN instead of a value, so callers must handle NaN gaps.
        return element != null ? element.getClose() : Double.NaN;
    }

    @Override
    public MinMaxPair getMinMaxAt(ValueList<? extends Ohlc> plotValues, int i, S settings) {
        Ohlc element = plotValues.getElement(i);
        // The range is built from the close alone plus index i, and a missing element returns
        // EMPTY_PAIR.
        return element != null ? MinMaxPair.create(element.getClose(), i) : MinMaxPair.EMPTY_PAIR;
    }
}
