/*
 * Base for indicator plot groups that present a group's values as a ValueList sized to the chart's
 * visible candles. Subclasses build each element from the candle at the same index, using the
 * subscription set through setSubscription. paint and getMinMaxAt hand this list and the settings
 * to the shared painter. The subscription field stays null until setSubscription runs, so
 * subclasses receive null from getSubscription before then.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group;

import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.plot.MinMaxPair;
import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.core.indicators.plot.Subscribable;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for plot groups.
 * It implements ValueList interface to use it as one list of plot values,
 * indexed by the visible candles of the chart data.
 *
 * @param <T> plot value type
 */
public abstract class PlotGroup<S extends PlotGroupSettings, T>
        implements ValueList<T>, Subscribable {
    private final ChartData<?> data;
    protected final S settings;
    protected final PlotPainter<T, S> painter;

    private final ValueList<ChartCandle> visibleCandles;
    private final IndicatorPlotGroupDescription description;

    private ChartlessIndicatorSubscription subscription;

    public PlotGroup(ChartData<?> data, S settings, PlotPainter<T, S> painter,
            IndicatorPlotGroupDescription description) {
        this.data = data;
        this.description = description;
        // The visible-candle list is fetched once here and kept, so getCount and subclass lookups
        // always go through that one list object.
        this.visibleCandles = data.getVisibleCandles();
        this.settings = settings;
        this.painter = painter;
    }

    @Override
    public void setSubscription(@NotNull ChartlessIndicatorSubscription subscription) {
        this.subscription =
        subscription;
    }

    public void paint(ChartCanvas g,
            TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter,
            ReferencePriceProvider referencePriceProvider) {

        // Passes this group as the value list, so the painter reads values through getElement and
        // getCount.
        painter.paint(g, this, timeAxisConverter, priceAxisConverter, settings, referencePriceProvider);
    }

    public MinMaxPair getMinMaxAt(int bar) {
        return painter.getMinMaxAt(this, bar, settings);
    }

    protected ChartlessIndicatorSubscription getSubscription() {
        return subscription;
    }

    @Override
    public int getCount() {
        return visibleCandles.getCount();
    }

    @Override
    public abstract T getElement(int i);

    /**
     * A single price per bar for the group; OhlcPlotGroup returns NaN when the candle at i is
     * missing.
     */
    public abstract double getReferenceValue(int i);

    protected ChartData<?> getData() {
        return data;
    }

    public IndicatorPlotGroupDescription getDescription() {
        return description;
    }

    protected ValueList<ChartCandle> getVisibleCandles() {
        return visibleCandles;
    }

    protected S getSettings() {
        return settings;
    }

    /**
     * Maps a null plot value to NaN so callers can unbox it to double without a
     * NullPointerException. Non-null values are returned unchanged.
     */
    protected static Double wrap(Double value) {
        return value != null ? value : Double.valueOf(Double.NaN);
    }
}
