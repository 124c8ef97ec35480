/*
 * Paints a triangle drawing defined by three time/price points. setPoint stores each point in the
 * model. getTrianglePoints turns the three points into a pixel polygon, and isValidTriangle checks
 * that polygon before anything is drawn. paint draws a marker at each vertex, then the outline,
 * then a translucent fill when the highlighter is enabled; paintHighlight draws only that fill.
 * getDescription builds a localized label, and compareTo orders painters by their first, then
 * second, then third point.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartPolygon;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.TriangleModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrianglePainter extends CommonDrawingPainter<TriangleModel, TrianglePainter> {
    private final DrawingMarkerPainter markerPainter;

    public TrianglePainter(TriangleModel model, DrawingMarkerPainter markerPainter) {
        // The 3 given to the base constructor matches the three point indexes, 0 to 2, that
        // setPoint accepts.
        super(model, 3);
        this.markerPainter = markerPainter;
    }

    @Override
    public void setPoint(int index, long time, double price) {
        // The base call runs before the index is checked. An index outside 0 to 2 therefore
        // reaches the default branch and throws only after the base call has already run.
        super.setPoint(index, time, price);
        switch (index) {
            case 0:
                DrawingPoint p1 = model.getFirstPoint();
                p1.setPrice(price);
                p1.setTime(time);
                break;
            case 1:
                DrawingPoint p2 = model.getSecondPoint();
                p2.setPrice(price);
                p2.setTime(time);
                break;
            case 2:
                DrawingPoint p3 = model.getThirdPoint();
                p3.setPrice(price);
                p3.setTime(time);
                break;
            default:
                throw new IllegalStateException("Unexpected point index: " + index);
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {

        // The converters are read from drawingInfo on every paint, so the pixel positions follow
        // the current time and price axes.
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();

        final TriangleModel model = getModel();
        final ChartPolygon triangle = getTrianglePoints(model, timeAxisConverter, priceAxisConverter, priceProvider);

        // If ChartConverter.isValidIntegers rejects any of the six vertex coordinates, nothing is
        // drawn, not even the markers.
        if (isValidTriangle(triangle)) {
            // One width value sets both the outline stroke and the marker size passed to
            // markerPainter.
            int lineWidth = model.getLineStyle().getWidth();
            g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), lineWidth);
            g.setColor(model.getColor());

            // Polygon indexes 0, 1 and 2 hold the first, second and third model points, in the
            // order getTrianglePoints builds them.
            markerPainter.paint(g, model.getFirstPoint().getMarkerStyle(), lineWidth, triangle.getXpoints()[0], triangle.getYpoints()[0]);
            markerPainter.paint(g, model.getSecondPoint().getMarkerStyle(), lineWidth, triangle.getXpoints()[1], triangle.getYpoints()[1]);
            markerPainter.paint(g, model.getThirdPoint().getMarkerStyle(), lineWidth, triangle.getXpoints()[2], triangle.getYpoints()[2]);

            // The outline is drawn after the markers, so it lies on top of them.
            g.draw(triangle);

            // The fill comes last and uses the highlighter alpha, so it covers the outline and
            // markers with a translucent layer.
            if (model.getHighlighter().isEnabled()) {
                g.setColor(model.getColor(), model.getHighlighter().getAlpha());
                g.fillPolygon(triangle.getXpoints(), triangle.getYpoints());
            }
        }
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // No work is done, not even the pixel conversion, unless the highlighter is enabled.
        if (model.getHighlighter().isEnabled()) {
            TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
            PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
            ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();

            final TriangleModel model = getModel();
            final ChartPolygon triangle = getTrianglePoints(model, timeAxisConverter, priceAxisConverter, priceProvider);

            if (isValidTriangle(triangle)) {
                g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), model.getLineStyle().getWidth());
                g.setColor(model.getColor(), model.getHighlighter().getAlpha());
                g.fillPolygon(triangle.getXpoints(), triangle.getYpoints());
            }
        }
    }

    /**
     * Because the method is static, the vertices can be computed without a painter instance. Each
     * point's time is converted to x and its price to y, and the reference price provider is
     * passed to the price conversion.
     */
    public static ChartPolygon getTrianglePoints(final TriangleModel model,
                                                 TimeAxisConverter converter, PriceAxisConverter priceAxisConverter,
                                                 ReferencePriceProvider referencePriceProvider)
    {
        final DrawingPoint p1 = model.getFirstPoint();
        int firstX = ChartConverter.convertTimeToPixels(p1, converter);
        int firstY = ChartConverter.convertPriceToPixels(p1, priceAxisConverter, referencePriceProvider);

        final DrawingPoint p2 = model.getSecondPoint();
        int secondX = ChartConverter.convertTimeToPixels(p2, converter);
        int secondY = ChartConverter.convertPriceToPixels(p2, priceAxisConverter, referencePriceProvider);

        final DrawingPoint p3 = model.getThirdPoint();
        int thirdX = ChartConverter.convertTimeToPixels(p3, converter);
        int thirdY = ChartConverter.convertPriceToPixels(p3, priceAxisConverter, referencePriceProvider);

        // Both arrays have exactly three entries and the count passed is 3, so isValidTriangle and
        // paint can read indexes 0 to 2.
        return new ChartPolygon(new int[]{firstX, secondX, thirdX}, new int[]{firstY, secondY, thirdY}, 3);
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        // When fullName is false, the plain localized name is returned and the formatter and
        // pattern are not used.
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.TRIANGLE);
        }

        // A new SimpleDateFormat is built on every call. A malformed dateTimePattern makes this
        // constructor throw IllegalArgumentException.
        Format f = new SimpleDateFormat(dateTimePattern);
        // Each point time is passed to Date as milliseconds since the epoch.
        String fromStr = f.format(new Date(model.getFirstPoint().getTime()));
        String toStr = f.format(new Date(model.getSecondPoint().getTime()));
        String toThirdStr = f.format(new Date(model.getThirdPoint().getTime()));
        // The three formatted times fill the message arguments in the order first, second, third.
        return L10N.getMessage(DrawingPaintersMessageBundle.TRIANGLE_THROUGH, new Object[]{fromStr, toStr, toThirdStr});
    }

    @Override
    public int compareTo(TrianglePainter o) {
        // Comparison is lexicographic over the points. For example, if both first points compare
        // equal and the second points differ, the result comes from the second points and the
        // third points are never compared.
        int res = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getFirstPoint(), o.model.getFirstPoint());
        if (0 == res) {
            res = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getSecondPoint(), o.model.getSecondPoint());
            if (0 == res) {
                res = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getThirdPoint(), o.model.getThirdPoint());
            }
        }
        return res;
    }

    /**
     * Reads exactly indexes 0 to 2 of the polygon, matching the three entries built by
     * getTrianglePoints.
     */
    private static boolean isValidTriangle(ChartPolygon triangle) {
        return ChartConverter.isValidIntegers(
            triangle.getXpoints()[0], triangle.getYpoints()[0],
            triangle.getXpoints()[1], triangle.getYpoints()[1],
            triangle.getXpoints()[2], triangle.getYpoints()[2]
        );
    }
}
