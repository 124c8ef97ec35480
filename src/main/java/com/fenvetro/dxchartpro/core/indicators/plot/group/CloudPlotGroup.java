/*
 * Exposes a two-plot cloud indicator group as a list of CloudData values, one per visible candle.
 * The constructor takes the group's first and second plot descriptions. getElement reads both plot
 * values from the candle at index i through the current subscription, turns missing values into
 * NaN, and pairs them with colors from the settings.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.group;

import com.fenvetro.dxchartpro.core.indicators.plot.PlotPainter;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.CloudData;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupDescription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorPlotGroupType;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.model.ChartData;

import java.util.List;

/**
 * An {@link PlotGroup} holding two plots describing Cloud.
 */
public class CloudPlotGroup
        extends BaseCloudPlotGroup {
    private final IndicatorPlotDescription firstPlot;
    private final IndicatorPlotDescription secondPlot;

    public CloudPlotGroup(ChartData<?> data, IndicatorPlotGroupDescription plotGroup,
            CloudSettings settings, PlotPainter<CloudData, CloudSettings> painter) {
        super(data, plotGroup, settings, painter);
        List<IndicatorPlotDescription> plots = plotGroup.getPlots();
        // The assert only runs when assertions are enabled. Otherwise a group with fewer than two
        // plots fails at get(1) with an IndexOutOfBoundsException, and any plots past the second
        // are ignored.
        assert plots.size() == 2 && plotGroup.getType() == IndicatorPlotGroupType.STUDY_CLOUD;
        firstPlot = plots.get(0);
        secondPlot = plots.get(1);
    }

    @Override
    public CloudData getElement(int i) {
        ChartlessIndicatorSubscription subscription = getSubscription();
        ChartCandle element = getVisibleCandles().getElement(i);
        if (element != null) {
            Double firstValue = wrap((Double) element.getPlotValue(subscription, firstPlot));
            Double secondValue = wrap((Double) element.getPlotValue(subscription, secondPlot));
            CloudSettings settings = getSettings();
            return new CloudData(
                    firstValue, settings.getBearishColor(), true,
                    secondValue, settings.getBullishColor(), true);
        } else {
            return null;
        }
    }
}
