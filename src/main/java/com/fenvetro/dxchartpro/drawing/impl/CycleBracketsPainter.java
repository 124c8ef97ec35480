/*
 * Draws a row of equal, touching circles along the bottom edge of the price area, plus a marker at
 * each of the model's two points. paint turns the model's points into pixel CircleParameters with
 * getCircleParameters and stops if areCircleParametersValid rejects them. It then paints both
 * markers and draws each shape from getCircles, which builds one circle per x center that
 * getCentersX tiles across the canvas width. The geometry helpers are static and depend only on
 * the canvas, the model and the converters, so they can run without a painter instance.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.CircleParameters;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartEllipse;
import com.fenvetro.dxchartpro.core.ChartShape;
import com.fenvetro.dxchartpro.drawing.CycleBracketsModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.util.ArrayList;
import java.util.List;

public class CycleBracketsPainter extends BaseTwoPointsDrawingPainter<CycleBracketsModel, CycleBracketsPainter> {

    private final DrawingMarkerPainter markerPainter;

    public CycleBracketsPainter(CycleBracketsModel model, DrawingMarkerPainter markerPainter) {
        super(model, 2);
        this.markerPainter = markerPainter;
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();
        // Both points get the same y (the bottom of the price area), so only their x positions
        // differ.
        CircleParameters parameters = getCircleParameters(model, timeConverter, priceConverter, priceProvider);
        if (!areCircleParametersValid(parameters)) {
            return;
        }

        LineStyle lineStyle = model.getLineStyle();

        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(model.getColor());

        markerPainter.paint(g, model.getFirstPoint().getMarkerStyle(),
                lineStyle.getWidth(), parameters.getX1(), parameters.getY1());

        markerPainter.paint(g, model.getSecondPoint().getMarkerStyle(),
                lineStyle.getWidth(), parameters.getX2(), parameters.getY2());

        // The stroke is applied again so the circles are drawn with the model's line stroke,
        // whatever state the marker painting left on the canvas.
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());

        List<ChartShape> circles = getCircles(g, parameters);
        for (ChartShape circle : circles) {
            g.draw(circle);
        }
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        return getDescription(DrawingPaintersMessageBundle.CYCLE_BRACKETS,
                DrawingPaintersMessageBundle.CYCLE_BRACKETS_AT, DrawingPaintersMessageBundle.CYCLE_BRACKETS_FROM,
                fullName, dateTimePattern);
    }

    /**
     * Each circle is an ellipse with width and height 2r, centered on an x from getCentersX and on
     * Y1, then clipped to the canvas. Invalid parameters give no centers and therefore an empty
     * list.
     */
    public static List<ChartShape> getCircles(ChartCanvas g, CircleParameters parameters) {
        List<ChartShape> circles = new ArrayList<>();
        List<Integer> circleCenters = getCentersX(g, parameters);
        int r = parameters.getRadius();
        int y = parameters.getY1();
        for (int currentX : circleCenters) {
            ChartShape circleShape = new ChartEllipse(currentX - r, y - r, 2 * r, 2 * r);
            ChartShape updatedShape = removePartsOutsideOfCanvas(g, circleShape);
            circles.add(updatedShape);
        }
        return circles;
    }

    /**
     * With center 250, r 50 and width 400, the first loop steps back 250, 150, 50, -50 and stops
     * because -100 < 0. The second loop then collects -50, 50, 150, 250 and 350, and stops at 450
     * because 400 is not below the width. Centers are 2r apart, so neighbouring circles touch. The
     * validity check also guarantees r > 0, which both loops need in order to end.
     */
    public static List<Integer> getCentersX(ChartCanvas g, CircleParameters parameters) {
        List<Integer> centers = new ArrayList<>();
        if (areCircleParametersValid(parameters)) {
            int currentX = parameters.getXCenter();
            int r = parameters.getRadius();
            // step back to the first circle starting left of the canvas, then collect centers across its width
            while (currentX - r >= 0) {
                currentX -= 2 * r;
            }
            while (currentX - r < g.getWidth()) {
                centers.add(currentX);
                currentX += 2 * r;
            }
        }
        return centers;
    }

    public static CircleParameters getCircleParameters(CycleBracketsModel model, TimeAxisConverter converter,
            PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider)
    {
        // The pixel y of the axis minimum price, moved by the model's bottom offset, places the
        // circles at the lower edge of the price area.
        int y = ChartConverter.convertPriceToPixels(priceAxisConverter.getModel().getMinimum(), priceAxisConverter,
                referencePriceProvider) + priceAxisConverter.getModel().getBottomOffset();
        return new CircleParameters(ChartConverter.convertTimeToPixels(model.getFirstPoint(), converter), y,
                ChartConverter.convertTimeToPixels(model.getSecondPoint(), converter), y);
    }

    /**
     * Valid only when all four coordinates pass isValidIntegers and the radius is positive.
     */
    public static boolean areCircleParametersValid(CircleParameters parameters) {
        return ChartConverter.isValidIntegers(parameters.getX1(), parameters.getY1(), parameters.getX2(), parameters.getY2())
                && parameters.getRadius() > 0;
    }
}
