/*
 * Paints a regression channel as three lines keyed by deviation multipliers -1, 0 and 1. Before
 * painting or highlighting, it refreshes the model's calculator from the chart data. getLines maps
 * each multiplier to a line built from the model's actual deviation for it. The upper and lower
 * keys are the last and first multipliers, which the channel base class uses to pick the outer
 * lines.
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

public class BaseRegressionPainter<M extends RegressionChannelModel, P extends BaseRegressionPainter<M, P>> extends BaseChannelPainter<M, P> {
    protected static final double MIDDLE_LINE_MULTIPLIER = 0d;
    /**
     * Order matters: the lower key is read from index 0 and the upper key from the last index.
     */
    private static final double[] CURVE_MULTIPLIERS = {-1d, MIDDLE_LINE_MULTIPLIER, 1d};

    public BaseRegressionPainter(M model, DrawingMarkerPainter markerPainter) {
        // Two anchor points.
        super(model, markerPainter, 2);
    }

    @Override
    protected String getDescriptionPostfix(PriceFormatter priceFormatter) {
        // Regression descriptions get no suffix.
        return "";
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> chartData, DrawingInfo drawingInfo) {
        // refresh the regression data from the current chart data before painting
        model.updateCalculator(chartData);
        super.paint(g, chartData, drawingInfo);
    }

    @Override
    public Map<Double, ChartLine> getLines(RegressionChannelModel model, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        Map<Double, ChartLine> result = new HashMap<>();
        // Without a calculator the map is empty and no channel lines exist.
        if (model.getCalculator() != null) {
            for (double deviation : getCurveMultipliers()) {
                // The model turns the multiplier into a real deviation, so the map key stays the
                // multiplier, e.g. 0 for the middle line.
                final double actualDeviation = model.getActualDeviation(deviation);
                result.put(deviation, CommonPainterUtils.getLine(
                        model, timeAxisConverter, priceAxisConverter, referencePriceProvider, actualDeviation));
            }
        }
        return result;
    }

    protected static double[] getCurveMultipliers() {
        // Returns the shared static array itself, so writing into it would change the keys for
        // every painter.
        return CURVE_MULTIPLIERS;
    }

    @Override
    public double getUpperLineKey() {
        final double[] curveMultipliers = getCurveMultipliers();
        return curveMultipliers[curveMultipliers.length - 1];
    }

    @Override
    public double getLowerLineKey() {
        final double[] curveMultipliers = getCurveMultipliers();
        return curveMultipliers[0];
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> chartData, DrawingInfo drawingInfo) {
        // Same refresh as paint, so the highlight matches the current data.
        model.updateCalculator(chartData);
        super.paintHighlight(g, chartData, drawingInfo);
    }

    @Override
    public int compareTo(@NotNull P painter) {
        // Orders by first point, then by second point on a tie.
        int compare = POINT_COMPARATOR.compare(model.getFirstPoint(), painter.getModel().getFirstPoint());
        return compare == 0 ?
                POINT_COMPARATOR.compare(model.getSecondPoint(), painter.getModel().getSecondPoint()) : compare;
    }
}
