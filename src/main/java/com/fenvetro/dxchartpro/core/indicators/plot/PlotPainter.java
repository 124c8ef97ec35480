/*
 * Contract for drawing a series of values of type V onto a chart canvas with settings S, and for
 * reporting a min-max pair for one index of that series under the same settings.
 */
package com.fenvetro.dxchartpro.core.indicators.plot;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

public interface PlotPainter<V, S> {

    void paint(ChartCanvas gc, ValueList<? extends V> values, TimeAxisConverter timeAxisConverter,
               PriceAxisConverter priceAxisConverter, S settings, ReferencePriceProvider referencePriceProvider);

    MinMaxPair getMinMaxAt(ValueList<? extends V> values, int index, S settings);
}
