/*
 * Presents one indicator's values as a list that lines up index for index with the chart's visible
 * candles. Count and element lookups go to the visible candle list, and each candle that is
 * present is turned into a value by the subclass's constructElement. Painting and the per-index
 * max and min are passed to the painter together with this group and its settings. The
 * subscription is not a constructor argument: it stays null until setSubscription is called, and
 * only subclasses can read it.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

/**
 * An indicator plot group implementation.
 * @param <S> specific plot settings type for this plot;
 *            must inherit {@link PlotGroupSettings} class and be simple model
 *            (see {@link com.fenvetro.dxchartpro.base.SimpleModel})
 * @param <T> specific value type of returned list that represents values of this group plots
 */
public abstract class PlotGroup<S extends PlotGroupSettings, T> implements ValueList<T> {

    /**
     * Taken from the chart data once, in the constructor; the group's count and indexes always
     * follow this list.
     */
    private final ValueList<ChartCandle> visibleCandles;
    private final IndicatorPlotGroupDescription description;
    /**
     * The only mutable field, assigned by setSubscription.
     */
    private ChartlessIndicatorSubscription subscription;
    protected final S settings;
    protected final PlotPainter<T, S> painter;

    /**
     * Only the visible-candle list of data is kept; the data object itself is not stored.
     */
    public PlotGroup(ChartData<?> data, S settings, PlotPainter<T, S> painter, IndicatorPlotGroupDescription description) {
        this.description = description;
        this.visibleCandles = data.getVisibleCandles();
        this.settings = settings;
        this.painter = painter;
    }

    public void setSubscription(ChartlessIndicatorSubscription subscription) {
        this.subscription = subscription;
    }

    public void paint(ChartCanvas g, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
                      ReferencePriceProvider referencePriceProvider)
    {
        // The painter gets this group as its value source, so the values it reads come from
        // getElement and therefore from constructElement.
        painter.paint(g, this, timeAxisConverter, priceAxisConverter, settings, referencePriceProvider);
    }

    protected static Double wrap(Double value) {
        // Lets subclasses turn a missing value into NaN: null gives NaN, while 2.5 is returned as
        // 2.5.
        return value == null ? Double.NaN : value;
    }

    /**
     * getElement calls this with the same index it was given and only with a non-null candle.
     */
    public abstract T constructElement(int index, ChartCandle chartCandle);

    public double getMaxAt(int index) {
        return painter.getMaxAt(this, index, settings);
    }

    public double getMinAt(int index) {
        return painter.getMinAt(this, index, settings);
    }

    public abstract double getReferenceValue(int index);

    protected ChartlessIndicatorSubscription getSubscription() {
        return subscription;
    }

    @Override
    public int getCount() {
        // Indexes from 0 to count minus 1 of this group are the same as the indexes of the visible
        // candles.
        return visibleCandles.getCount();
    }

    @Override
    public T getElement(int index) {
        ChartCandle candle = visibleCandles.getElement(index);
        // A null candle gives a null element without calling constructElement, so subclasses never
        // receive a null candle through this path.
        return candle != null ? constructElement(index, candle) : null;
    }

    public IndicatorPlotGroupDescription getDescription() {
        return description;
    }
}
