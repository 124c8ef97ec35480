package com.fenvetro.dxchartpro.indicator.api.util;

import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.LabelData;
import com.fenvetro.dxchartpro.indicator.api.PlotPoint;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.dxfeed.event.candle.Candle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChartCandle extends Ohlc {

    long getTime();

    @NotNull
    Candle getOhlc();

    @Override
    default double getHigh() {
        // The OHLC values come from the wrapped candle, so an empty placeholder candle yields NaN
        // here.
        return getOhlc().getHigh();
    }

    @Override
    default double getOpen() {
        return getOhlc().getOpen();
    }

    @Override
    default double getLow() {
        return getOhlc().getLow();
    }

    @Override
    default double getClose() {
        return getOhlc().getClose();
    }

    /**
     * Provides plot point for given subscription and plot
     *
     * @param subscription indicator subscription
     * @param plotId       id of plot
     * @return Plot point for given plot or null if there is not plot point associated with given input
     */
    @Nullable
    default PlotPoint getPlotPoint(@NotNull ChartlessIndicatorSubscription subscription, @NotNull String plotId) {
        // Implementations that carry plot data must override this; the default throws instead of
        // returning null.
        throw new UnsupportedOperationException();
    }

    /**
     * Provides value of given plot
     *
     * @param subscription indicator subscription
     * @param plot         description of requested plot
     * @return Value of requested plot or null if there is no value for given input
     */
    @Nullable
    default Object getPlotValue(@NotNull ChartlessIndicatorSubscription subscription, @NotNull IndicatorPlotDescription plot) {
        // Delegates to getPlotPoint, so this throws too unless getPlotPoint is overridden.
        PlotPoint plotPoint = getPlotPoint(subscription, plot.getId());
        // A missing point gives null, not an exception.
        return plotPoint != null ? plotPoint.getValue() : null;
    }

    @Nullable
    default LabelData getLabel(@NotNull ChartlessIndicatorSubscription subscription, @NotNull String labelId) {
        // Like getPlotPoint, this only works where an implementation overrides it.
        throw new UnsupportedOperationException();
    }
}
