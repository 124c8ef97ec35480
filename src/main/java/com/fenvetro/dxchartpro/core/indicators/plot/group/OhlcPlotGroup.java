/*
 * Exposes a four-plot OHLC indicator group as a list of Ohlc values indexed by visible candle. The
 * constructor binds open, high, low and close to the group's plots by position. getElement wraps
 * the candle at index i in an Ohlc view that reads values on demand, and getReferenceValue picks
 * one price from that view.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupType;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.model.ChartData;

import java.util.List;

public class OhlcPlotGroup extends PlotGroup<OhlcSettings, Ohlc> {
    private final IndicatorPlotDescription open;
    private final IndicatorPlotDescription high;
    private final IndicatorPlotDescription low;
    private final IndicatorPlotDescription close;

    public OhlcPlotGroup(
            ChartData<?> data,
            IndicatorPlotGroupDescription plotGroup,
            OhlcSettings settings,
            PlotPainter<Ohlc, OhlcSettings> painter) {
        super(data, settings, painter, plotGroup);
        List<IndicatorPlotDescription> plots = plotGroup.getPlots();
        // Plots must come in the order open, high, low, close. With assertions disabled, fewer
        // than four plots fail at get with an IndexOutOfBoundsException.
        assert plots.size() == 4 && plotGroup.getType() == IndicatorPlotGroupType.OHLC;
        open = plots.get(0);
        high = plots.get(1);
        low = plots.get(2);
        close = plots.get(3);
    }

    @Override
    public Ohlc getElement(int i) {
        ChartCandle element = getVisibleCandles().getElement(i);
        return element != null ? constructElement(element) : null;
    }

    /**
     * Each getter queries the candle when it is called, using the subscription captured here. A
     * view therefore keeps that subscription even if setSubscription later replaces it, and null
     * values become NaN before unboxing.
     */
    private Ohlc constructElement(ChartCandle element) {
        ChartlessIndicatorSubscription subscription = getSubscription();

        return new Ohlc() {
            @Override
            public double getHigh() {
                return wrap((Double) element.getPlotValue(subscription, high));
            }

            @Override
            public double getOpen() {
                return wrap((Double) element.getPlotValue(subscription, open));
            }

            @Override
            public double getLow() {
                return wrap((Double) element.getPlotValue(subscription, low));
            }

            @Override
            public double getClose() {
                return wrap((Double) element.getPlotValue(subscription, close));
            }
        };
    }

    /**
     * Returns the first non-NaN value of open, high and low, and otherwise close, which may itself
     * be NaN. For example, open NaN and high 12.5 gives 12.5, and a missing candle gives NaN.
     */
    @Override
    public double getReferenceValue(int i) {
        Ohlc element = getElement(i);
        if (element == null) {
            return Double.NaN;
        }
        double open = element.getOpen();
        if (!Double.isNaN(open)) {
            return open;
        }
        double high = element.getHigh();
        if (!Double.isNaN(high)) {
            return high;
        }
        double low = element.getLow();
        if (!Double.isNaN(low)) {
            return low;
        }
        return element.getClose();
    }
}
