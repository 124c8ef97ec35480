/*
 * Base for price painters that draw one value per bar, the close, and report the vertical range
 * from that close alone.
 */
package com.fenvetro.dxchartpro.core.indicators.symbol.painters;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.symbol.settings.model.SymbolSettingsModel;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;

public abstract class ContinuousSymbolPainter<S extends SymbolSettingsModel> implements PlotPainter<Ohlc, S> {

    /**
     * Missing bars yield NaN, which DefaultAreaPainter treats as a gap to skip.
     */
    protected static double getValue(ValueList<? extends Ohlc> plotValues, int i) {
        Ohlc element = plotValues.getElement(i);
        return element != null ? element.getClose() : Double.NaN;
    }

    /**
     * Min and max are both the close, so highs and lows do not widen the range.
     */
    @Override
    public double getMaxAt(ValueList<? extends Ohlc> plotValues, int i, S settings) {
        // A missing bar returns negative infinity, which can never win a max comparison.
        Ohlc element = plotValues.getElement(i);
        return element != null ? element.getClose() : Double.NEGATIVE_INFINITY;
    }

    @Override
    public double getMinAt(ValueList<? extends Ohlc> plotValues, int i, S settings) {
        Ohlc element = plotValues.getElement(i);
        return element != null ? element.getClose() : Double.POSITIVE_INFINITY;
    }
}
