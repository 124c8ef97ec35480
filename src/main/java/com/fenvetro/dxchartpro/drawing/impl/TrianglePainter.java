/*
 * Paints a three-point triangle drawing. getTrianglePoints maps each model point to double pixel
 * coordinates, and the result is converted into an integer polygon whose coordinates are checked
 * before anything is drawn. paint then draws a marker at each vertex, the outline, and an optional
 * translucent fill. paintHighlight repeats the same mapping and check but only fills, and only
 * when the background is enabled. getTrianglePoints is static and reads nothing but its arguments.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartPolygon;
import com.fenvetro.dxchartpro.core.ChartPolygonOfDoubles;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.TriangleModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

public class TrianglePainter extends BaseThreePointsDrawingPainter<TriangleModel, TrianglePainter> {
    /**
     * Draws each vertex's own marker style; it is supplied by the caller at construction.
     */
    private final DrawingMarkerPainter markerPainter;

    public TrianglePainter(TriangleModel model, DrawingMarkerPainter markerPainter) {
        // Three is the point count handed to the base class.
        super(model, 3);
        this.markerPainter = markerPainter;
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();
        ChartPolygon triangle = getTrianglePoints(model, timeConverter, priceConverter, priceProvider).toChartPolygon();
        // If any vertex fails the integer check, the whole paint is skipped, including markers and
        // outline.
        if (!isValidTriangle(triangle)) {
            return;
        }
        int lineWidth = model.getLineStyle().getWidth();
        g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), lineWidth);
        g.setColor(model.getColor());
        int[] xpoints = triangle.getXpoints();
        int[] ypoints = triangle.getYpoints();
        // Markers reuse the stroke and colour set just above. Polygon indices 0, 1 and 2 match the
        // first, second and third model points, because getTrianglePoints builds the arrays in
        // that order.
        markerPainter.paint(g, model.getFirstPoint().getMarkerStyle(), lineWidth, xpoints[0], ypoints[0]);
        markerPainter.paint(g, model.getSecondPoint().getMarkerStyle(), lineWidth, xpoints[1], ypoints[1]);
        markerPainter.paint(g, model.getThirdPoint().getMarkerStyle(), lineWidth, xpoints[2], ypoints[2]);
        g.draw(triangle);
        // The fill uses the line colour with the background alpha and is painted after the outline
        // and markers, so it lies over them.
        if (model.getBackground().isEnabled()) {
            g.setColor(model.getColor(), model.getBackground().getAlpha());
            g.fillPolygon(xpoints, ypoints);
        }
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // The highlight is only a fill, so with the background disabled nothing is highlighted.
        if (!model.getBackground().isEnabled()) {
            return;
        }
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();
        ChartPolygon triangle = getTrianglePoints(model, timeConverter, priceConverter, priceProvider).toChartPolygon();
        if (!isValidTriangle(triangle)) {
            return;
        }
        g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), model.getLineStyle().getWidth());
        g.setColor(model.getColor(), model.getBackground().getAlpha());
        g.fillPolygon(triangle.getXpoints(), triangle.getYpoints());
    }

    public static ChartPolygonOfDoubles getTrianglePoints(TriangleModel model,
                                                          TimeAxisConverter timeConverter,
                                                          PriceAxisConverter priceConverter,
                                                          ReferencePriceProvider priceProvider)
    {
        DrawingPoint p1 = model.getFirstPoint();
        double x1 = ChartConverter.convertTimeToPixelsAsDouble(p1, timeConverter);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(p1, priceConverter, priceProvider);
        DrawingPoint p2 = model.getSecondPoint();
        double x2 = ChartConverter.convertTimeToPixelsAsDouble(p2, timeConverter);
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(p2, priceConverter, priceProvider);
        DrawingPoint p3 = model.getThirdPoint();
        double x3 = ChartConverter.convertTimeToPixelsAsDouble(p3, timeConverter);
        double y3 = ChartConverter.convertPriceToPixelsAsDouble(p3, priceConverter, priceProvider);
        // The vertex order first, second, third is kept in both arrays, and paint relies on it
        // when placing markers by index.
        return new ChartPolygonOfDoubles(new double[] { x1, x2, x3 }, new double[] { y1, y2, y3 });
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        return getDescription(DrawingPaintersMessageBundle.TRIANGLE,
            DrawingPaintersMessageBundle.TRIANGLE_THROUGH, fullName, dateTimePattern);
    }

    /**
     * Both the x and the y arrays must pass ChartConverter.isValidIntegers for the triangle to
     * count as drawable.
     */
    private static boolean isValidTriangle(ChartPolygon triangle) {
        return ChartConverter.isValidIntegers(triangle.getXpoints()) && ChartConverter.isValidIntegers(triangle.getYpoints());
    }
}
