/*
 * Paints a rectangle drawing defined by two anchor points held in a RectangleModel. setPoint
 * writes chart time and price into the model's first or second point. paint and paintHighlight
 * convert those points to pixels through the axis converters in DrawingInfo, normalise them into a
 * ChartRectangle, and draw only when the result passes an integer validity check. The static
 * helpers compute the same pixel rectangle without a painter instance, and getDescription and
 * compareTo read the same two model points.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.RectangleModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RectanglePainter extends CommonDrawingPainter<RectangleModel, RectanglePainter> {
    private final DrawingMarkerPainter markerPainter;

    public RectanglePainter(RectangleModel model, DrawingMarkerPainter markerPainter) {
        // Two points, matching the indices 0 and 1 that setPoint handles.
        super(model, 2);
        this.markerPainter = markerPainter;
    }

    @Override
    public void setPoint(int index, long time, double price) {
        // The base class is updated first, then the same time and price are copied into the model
        // point that painting, descriptions and ordering read; any index other than 0 or 1 throws
        // only after the base call has run.
        super.setPoint(index, time, price);
        switch (index) {
            case 0: {
                DrawingPoint firstPoint = model.getFirstPoint();
                firstPoint.setPrice(price);
                firstPoint.setTime(time);
                break;
            }
            case 1: {
                DrawingPoint secondPoint = model.getSecondPoint();
                secondPoint.setPrice(price);
                secondPoint.setTime(time);
                break;
            }
            default:
                throw new IllegalStateException("Unexpected point index: " + index);
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();
        final RectangleModel model = getModel();

        // Pixel coordinates are computed once and used both for the rectangle and for the markers,
        // so each marker sits on a diagonal corner of the rectangle.
        ChartPoint[] points = getRectanglePoints(model, timeAxisConverter, priceAxisConverter, priceProvider);
        ChartRectangle rectangle = getRectangle(points);
        // When the rectangle fails ChartConverter.isValidIntegers, nothing is drawn, markers
        // included.
        if (isValidRectangle(rectangle)) {
            int lineWidth = model.getLineStyle().getWidth();
            g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), lineWidth);
            g.setColor(model.getColor());
            // Each marker uses its own point's marker style and is given the outline width.
            markerPainter.paint(g, model.getFirstPoint().getMarkerStyle(), lineWidth, ((int) points[0].getX()), ((int) points[0].getY()));
            markerPainter.paint(g, model.getSecondPoint().getMarkerStyle(), lineWidth, ((int) points[1].getX()), ((int) points[1].getY()));
            g.draw(rectangle);
            // With the highlighter on, the same rectangle is filled with the model colour at the
            // highlighter's alpha, on top of the outline just drawn.
            if (model.getHighlighter().isEnabled()) {
                g.setColor(model.getColor(), model.getHighlighter().getAlpha());
                g.fill(rectangle);
            }
        }
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // Highlight painting is only a translucent fill, so with the highlighter off there is
        // nothing to paint.
        if (!this.model.getHighlighter().isEnabled()) {
            return;
        }
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();
        final RectangleModel model = getModel();

        ChartRectangle rectangle = getRectangle(model, timeAxisConverter, priceAxisConverter, priceProvider);
        if (isValidRectangle(rectangle)) {
            g.setStroke(model.getLineStyle().getLineStyle().getLineStroke(), model.getLineStyle().getWidth());
            g.setColor(model.getColor(), model.getHighlighter().getAlpha());
            g.fill(rectangle);
        }
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.RECTANGLE);
        }
        long firstTime = model.getFirstPoint().getTime();
        long secondTime = model.getSecondPoint().getTime();
        // The earlier time is always the from date, so the text is the same whichever point was
        // placed first; times 2000 and 1000 give fromDate for 1000 and toDate for 2000.
        String fromDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.min(firstTime, secondTime)));
        // Equal times are described with a single date.
        if (firstTime == secondTime) {
            return L10N.getMessage(DrawingPaintersMessageBundle.RECTANGLE_AT, fromDate);
        }
        String toDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.max(firstTime, secondTime)));
        return L10N.getMessage(DrawingPaintersMessageBundle.RECTANGLE_FROM, fromDate, toDate);
    }

    @Override
    public int compareTo(RectanglePainter other) {
        // Orders by first point and falls back to the second point only on a tie.
        int compare = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getFirstPoint(), other.model.getFirstPoint());
        return compare == 0 ? DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getSecondPoint(), other.model.getSecondPoint()) : compare;
    }

    /**
     * Converts each anchor's time to x and its price to y; index 0 of the result is the first
     * point and index 1 the second, which paint relies on for marker placement.
     */
    public static ChartPoint[] getRectanglePoints(RectangleModel model, TimeAxisConverter converter,
                                                  PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        DrawingPoint p1 = model.getFirstPoint();
        int x1 = ChartConverter.convertTimeToPixels(p1, converter);
        int y1 = ChartConverter.convertPriceToPixels(p1, priceAxisConverter, referencePriceProvider);

        DrawingPoint p2 = model.getSecondPoint();
        int x2 = ChartConverter.convertTimeToPixels(p2, converter);
        int y2 = ChartConverter.convertPriceToPixels(p2, priceAxisConverter, referencePriceProvider);
        return new ChartPoint[]{new ChartPoint(x1, y1), new ChartPoint(x2, y2)};
    }

    public static ChartRectangle getRectangle(RectangleModel model, TimeAxisConverter converter,
                                                PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        return getRectangle(getRectanglePoints(model, converter, priceAxisConverter, referencePriceProvider));
    }

    /**
     * Uses the smaller coordinates as the origin and absolute differences as the size, so either
     * diagonal order works: (50, 80) and (10, 20) give x 10, y 20, width 40, height 60. Only the
     * first two points are read.
     */
    public static ChartRectangle getRectangle(ChartPoint... points) {
        return new ChartRectangle(((int) Math.min(points[0].getX(), points[1].getX())),
                ((int) Math.min(points[0].getY(), points[1].getY())),
                ((int) Math.abs(points[1].getX() - points[0].getX())),
                ((int) Math.abs(points[1].getY() - points[0].getY())));
    }

    private static boolean isValidRectangle(ChartRectangle rectangle) {
        return ChartConverter.isValidIntegers(rectangle.getX(), rectangle.getY(), rectangle.getWidth(),
                rectangle.getHeight());
    }
}
