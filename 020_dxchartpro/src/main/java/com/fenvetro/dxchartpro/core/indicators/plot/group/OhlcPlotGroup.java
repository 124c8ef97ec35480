/*
 * Turns a four-plot OHLC indicator group into chart elements. Each candle becomes an Ohlc whose
 * open, high, low and close are read from that candle for the plots at positions 0 to 3 of the
 * group description. The elements feed a PlotPainter on Ohlc and OhlcSettings, such as
 * DefaultOhlcPainter, and getReferenceValue picks one price per index from them.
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

    public OhlcPlotGroup(ChartData<?> data, IndicatorPlotGroupDescription plotGroup, OhlcSettings settings,
        PlotPainter<Ohlc, OhlcSettings> painter)
    {
        super(data, settings, painter, plotGroup);
        List<IndicatorPlotDescription> plots = plotGroup.getPlots();
        // The order of plots in the description decides their meaning: 0 is open, 1 high, 2 low, 3
        // close. The assert runs only when assertions are enabled; a list with fewer than four
        // plots still fails at get.
        assert plots.size() == 4 && plotGroup.getType() == IndicatorPlotGroupType.OHLC;
        this.open = plots.get(0);
        this.high = plots.get(1);
        this.low = plots.get(2);
        this.close = plots.get(3);
    }

    @Override
    public Ohlc constructElement(int idx, final ChartCandle element) {
        final ChartlessIndicatorSubscription subscription = getSubscription();
        // Each getter reads the candle again through the captured subscription, so no values are
        // copied when the element is built.
        return new Ohlc() {
            public double getHigh() {
                return wrap(element.<Double>getPlotValue(subscription, high));
            }
            public double getOpen() {
                return wrap(element.<Double>getPlotValue(subscription, open));
            }
            public double getLow() {
                return wrap(element.<Double>getPlotValue(subscription, low));
            }
            public double getClose() {
                return wrap(element.<Double>getPlotValue(subscription, close));
            }
        };
    }

    @Override
    public double getReferenceValue(int i) {
        // Returns the first non-NaN value in the order open, high, low, close. For example, a NaN
        // open with a high of 101.2 gives 101.2, and four NaN values give NaN.
        Ohlc element = getElement(i);
        if (element == null) return Double.NaN;
        double open = element.getOpen();
        if (!Double.isNaN(open)) return open;
        double high = element.getHigh();
        if (!Double.isNaN(high)) return high;
        double low = element.getLow();
        if (!Double.isNaN(low)) return low;
        return element.getClose();
    }
}
