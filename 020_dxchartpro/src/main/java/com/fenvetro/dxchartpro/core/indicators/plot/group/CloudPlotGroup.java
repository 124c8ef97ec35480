/*
 * Turns a two-plot cloud indicator group into chart elements. Each candle becomes a DoublesPair
 * whose first and second values come from that candle for the group's first and second plot
 * descriptions, passed through wrap. A painter typed on DoublesPair and CloudSettings, such as
 * DefaultCloudPainter, draws these pairs, and getReferenceValue gives one price per index.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.DoublesPair;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupType;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.model.ChartData;

import java.util.List;

public class CloudPlotGroup extends PlotGroup<CloudSettings, DoublesPair> {

    private final IndicatorPlotDescription firstPlot;
    private final IndicatorPlotDescription secondPlot;

    public CloudPlotGroup(final ChartData<?> data, final IndicatorPlotGroupDescription plotGroup, CloudSettings settings,
        PlotPainter<DoublesPair, CloudSettings> painter)
    {
        super(data, settings, painter, plotGroup);
        List<IndicatorPlotDescription> plots = plotGroup.getPlots();
        // The assert runs only when assertions are enabled. Without it, a list shorter than two
        // still fails at plots.get(1), and any plots past the second are ignored.
        assert plots.size() == 2 && plotGroup.getType() == IndicatorPlotGroupType.STUDY_CLOUD;
        this.firstPlot = plots.get(0);
        this.secondPlot = plots.get(1);
    }

    @Override
    public DoublesPair constructElement(int idx, final ChartCandle element) {
        final ChartlessIndicatorSubscription subscription = getSubscription();
        // Nothing is captured here except the candle and subscription: each getter reads the
        // candle again, so the pair shows the plot values at the time it is read.
        return new DoublesPair() {
            public double getFirstValue() {
                return wrap(element.<Double>getPlotValue(subscription, firstPlot));
            }

            public double getSecondValue() {
                return wrap(element.<Double>getPlotValue(subscription, secondPlot));
            }
        };
    }

    @Override
    public double getReferenceValue(int i) {
        DoublesPair element = getElement(i);
        if (element == null) return Double.NaN;
        double firstValue = element.getFirstValue();
        // Prefers the first plot and falls back to the second. For example, a NaN first value with
        // a second value of 42.5 gives 42.5, and two NaN values give NaN.
        if (!Double.isNaN(firstValue)) return firstValue;
        return element.getSecondValue();
    }
}
