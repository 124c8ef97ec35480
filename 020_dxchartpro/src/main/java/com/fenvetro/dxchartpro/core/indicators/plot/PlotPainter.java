/*
 * Contract for drawing a list of plot values with a settings object of type S, and for reporting
 * the maximum and minimum at an index counted from the start. The last-markers and calendar-period
 * setters default to doing nothing, so an implementation overrides only the ones it uses.
 */
package com.fenvetro.dxchartpro.core.indicators.plot;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

/**
 * @param <V> value type.
 * @param <S> settings object.
 */
public interface PlotPainter<V, S> {

    void paint(
        ChartCanvas g,
        ValueList<? extends V> values,
        TimeAxisConverter timeAxisConverter,
        PriceAxisConverter priceAxisConverter,
        S settings,
        ReferencePriceProvider referencePriceProvider
    );

    double getMaxAt(ValueList<? extends V> values, int indexFromStart, S settings);

    double getMinAt(ValueList<? extends V> values, int indexFromStart, S settings);

    default void setLastMarkers(int value) {
        // Default implementation does nothing
    }

    default void setCalendarPeriod(int value) {
        // Default implementation does nothing
    }
    
}
