/*
 * Paints a regression channel: before each paint or highlight it has the model update its
 * calculator from the chart data, then hands off to BaseChannelPainter. getLines supplies three
 * lines keyed by multiplier −1, 0 and 1, each offset by the model's actual deviation for that
 * multiplier, and −1 and 1 are reported as the lower and upper keys.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.RegressionChannelModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RegressionChannelPainter extends BaseChannelPainter<RegressionChannelModel, RegressionChannelPainter> {
    /**
     * getLowerLineKey reads the first entry and getUpperLineKey the last, so the array must stay
     * in ascending order.
     */
    private static final double[] CURVE_MULTIPLIERS = new double[]{-1, 0, 1};

    public RegressionChannelPainter(RegressionChannelModel model, DrawingMarkerPainter markerPainter) {
        super(model, markerPainter, 2);
    }

    @Override
    protected String getDescriptionPostfix(PriceFormatter priceFormatter) {
        // Adds no suffix to the base description.
        return "";
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // Refreshes the calculator against the data being painted before the base painter runs.
        model.updateCalculator(data);
        super.paint(g, data, drawingInfo);
    }

    @Override
    public Map<Double, ChartLine> getLines(RegressionChannelModel model, TimeAxisConverter timeAxisConverter,
                                           PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        Map<Double, ChartLine> linesMap = new HashMap<>();
        // With no calculator on the model, an empty map is returned and no lines are built.
        if (model.getCalculator() == null) return linesMap;
        for (double multiplier : CURVE_MULTIPLIERS) {
            linesMap.put(multiplier, CommonPainterUtils.getLine(model, timeAxisConverter, priceAxisConverter, referencePriceProvider, model.getActualDeviation(multiplier)));
        }
        return linesMap;
    }

    @Override
    public double getUpperLineKey() {
        return CURVE_MULTIPLIERS[CURVE_MULTIPLIERS.length - 1];
    }

    @Override
    public double getLowerLineKey() {
        return CURVE_MULTIPLIERS[0];
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        model.updateCalculator(data);
        super.paintHighlight(g, data, drawingInfo);
    }

    @Override
    public int compareTo(@NotNull RegressionChannelPainter other) {
        // Orders by first point, then by second point on a tie, as RectanglePainter does.
        final int compare = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getFirstPoint(), other.model.getFirstPoint());
        return compare == 0 ? DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getSecondPoint(), other.model.getSecondPoint()) : compare;
    }
}
