/*
 * Presents an indicator's output as a value list lined up index-for-index with the chart's visible
 * candles. The count comes from the visible candle list, and element i is built by a subclass from
 * candle i through constructElement. Painting and min/max lookups go to the painter, which
 * receives this group as the value list together with the shared settings object.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

public abstract class PlotGroup<S extends PlotGroupSettings, T> implements ValueList<T> {
    private ChartlessIndicatorSubscription subscription;

    protected final S settings;
    private final IndicatorPlotGroupDescription description;
    private final ValueList<ChartCandle> visibleCandles;
    protected final PlotPainter<T, S> painter;

    public PlotGroup(ChartData<?> chartData, S settings,
            PlotPainter<T, S> painter, IndicatorPlotGroupDescription description) {
        this.description = description;
        // Only the list reference is kept, so getCount and getElement always reflect whatever that
        // list currently reports.
        this.visibleCandles = chartData.getVisibleCandles();
        this.settings = settings;
        this.painter = painter;
    }

    /**
     * Optional: getSubscription returns null until this has been called.
     */
    public void setSubscription(ChartlessIndicatorSubscription subscription) {
        this.subscription = subscription;
    }

    public void paint(ChartCanvas g, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
                      ReferencePriceProvider referencePriceProvider) {
        painter.paint(g, this, timeAxisConverter, priceAxisConverter, settings, referencePriceProvider);
    }

    /**
     * Turns a missing value into NaN so callers never have to handle null. For example, wrap(null)
     * gives NaN and wrap(2.5) gives 2.5.
     */
    protected static Double wrap(Double d) {
        return d != null ? d : Double.NaN;
    }

    /**
     * Called only with a non-null candle, and i is the same index the candle has in the visible
     * list.
     */
    public abstract T constructElement(int i, ChartCandle candle);

    public MinMaxPair getMinMaxAt(int i) {
        return painter.getMinMaxAt(this, i, settings);
    }

    protected ChartlessIndicatorSubscription getSubscription() {
        return subscription;
    }

    @Override
    public int getCount() {
        return visibleCandles.getCount();
    }

    @Override
    public T getElement(int i) {
        ChartCandle candle = visibleCandles.getElement(i);
        // A missing candle at index i yields null, and the subclass is not asked to build an
        // element.
        return candle != null ? constructElement(i, candle) : null;
    }

    public abstract double getReferenceValue(int i);

    public IndicatorPlotGroupDescription getDescription() {
        return description;
    }
}
