/*
 * Draws an axis-aligned ellipse from the two anchor points of an InscribedOvalModel. paint and
 * paintHighlight each convert both anchors from time and price to pixels and skip drawing when any
 * coordinate is invalid. Both then get the ellipse box from getBoundingRectangle. setPoint writes
 * edits into the model's first or second point, so the next paint shows them, and getDescription
 * and compareTo read the same two points for the label and for ordering.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.InscribedOvalModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Responsible for painting inscribed oval shape (depends on 2 anchor points)
 **/
public class InscribedOvalPainter extends CommonDrawingPainter<InscribedOvalModel, InscribedOvalPainter> {

    /**
     * Draws the marker at each anchor, and is used only inside paint.
     */
    private final DrawingMarkerPainter markerPainter;

    public InscribedOvalPainter(InscribedOvalModel model, DrawingMarkerPainter markerPainter) {
        // Passes 2 to the base painter, matching the two indices setPoint accepts.
        super(model, 2);
        this.markerPainter = markerPainter;
    }

    @Override
    public void setPoint(int pointIndex, long time, double price) {
        // Runs the inherited handling before the model point is updated; any index other than 0 or
        // 1 then throws IllegalStateException.
        super.setPoint(pointIndex, time, price);

        switch (pointIndex) {
        case 0:
            DrawingPoint firstPoint = model.getFirstPoint();
            firstPoint.setPrice(price);
            firstPoint.setTime(time);
            break;
        case 1:
            DrawingPoint secondPoint = model.getSecondPoint();
            secondPoint.setPrice(price);
            secondPoint.setTime(time);
            break;
        default:
            throw new IllegalStateException("Unexpected point index: " + pointIndex);
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();

        InscribedOvalModel model = getModel();
        DrawingPoint p1 = model.getFirstPoint();
        int x1 = ChartConverter.convertTimeToPixels(p1, timeAxisConverter);
        int y1 = ChartConverter.convertPriceToPixels(p1, priceAxisConverter, drawingInfo.getReferencePriceProvider());
        DrawingPoint p2 = model.getSecondPoint();
        int x2 = ChartConverter.convertTimeToPixels(p2, timeAxisConverter);
        int y2 = ChartConverter.convertPriceToPixels(p2, priceAxisConverter, drawingInfo.getReferencePriceProvider());

        // If any coordinate failed conversion, nothing is drawn, neither the markers nor the
        // outline.
        if (ChartConverter.isValidIntegers(x1, y1, x2, y2)) {
            ChartRectangle bounds = getBoundingRectangle(x1, y1, x2, y2);

            LineStyle lineStyle = model.getLineStyle();
            // Stroke and colour are set before the markers and the outline, so all of them are
            // drawn with the model's line style and colour.
            g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
            g.setColor(model.getColor());

            markerPainter.paint(g, model.getFirstPoint().getMarkerStyle(), lineStyle.getWidth(), x1, y1);
            markerPainter.paint(g, model.getSecondPoint().getMarkerStyle(), lineStyle.getWidth(), x2, y2);

            g.drawOval(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        }
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();

        // Nothing is filled unless the model's highlighter is enabled; in that case the converters
        // fetched above go unused.
        if (!this.model.getHighlighter().isEnabled()) {
            return;
        }

        InscribedOvalModel model = getModel();
        DrawingPoint p1 = model.getFirstPoint();
        int x1 = ChartConverter.convertTimeToPixels(p1, timeAxisConverter);
        int y1 = ChartConverter.convertPriceToPixels(p1, priceAxisConverter, drawingInfo.getReferencePriceProvider());
        DrawingPoint p2 = model.getSecondPoint();
        int x2 = ChartConverter.convertTimeToPixels(p2, timeAxisConverter);
        int y2 = ChartConverter.convertPriceToPixels(p2, priceAxisConverter, drawingInfo.getReferencePriceProvider());

        if (ChartConverter.isValidIntegers(x1, y1, x2, y2)) {
            ChartRectangle bounds = getBoundingRectangle(x1, y1, x2, y2);

            // The fill uses the line colour with the highlighter's alpha, over the same box that
            // paint outlines.
            g.setColor(model.getColor(), model.getHighlighter().getAlpha());
            g.fillOval(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        }
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.INSCRIBED_OVAL);
        }
        // The earlier time always comes first in the text, whichever anchor holds it; a new
        // SimpleDateFormat is built from the caller's pattern for each string.
        long firstTime = model.getFirstPoint().getTime();
        long secondTime = model.getSecondPoint().getTime();
        String fromDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.min(firstTime, secondTime)));
        String toDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.max(firstTime, secondTime)));
        return L10N.getMessage(DrawingPaintersMessageBundle.INSCRIBED_OVAL_FROM, new Object[]{fromDate, toDate});
    }

    @Override
    public int compareTo(InscribedOvalPainter o) {
        // Orders by first point and falls back to the second point only on a tie.
        int compare1 = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getFirstPoint(), o.model.getFirstPoint());
        if (compare1 == 0) {
            return DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getSecondPoint(), o.model.getSecondPoint());
        }
        return compare1;
    }

    /**
     * Returns the box of an ellipse centred at (x1, y2) with half-width |x2 - x1| and half-height
     * |y2 - y1|, so the curve passes through both anchors: point 1 on its top or bottom and point
     * 2 on its left or right side. Example: (10, 20) and (40, 60) give x = 10 - 30 = -20, y = 60 -
     * 40 = 20, width 60, height 80 and centre (10, 60). Coincident points give a 1x1 box at that
     * point.
     */
    public static ChartRectangle getBoundingRectangle(int x1, int y1, int x2, int y2) {
        if (x1 == x2 && y1 == y2) {
            return new ChartRectangle(x1, y1, 1, 1);
        }
        return new ChartRectangle(
            x1 - Math.abs(x2 - x1),
            y2 - Math.abs(y2 - y1),
            2 * Math.abs(x2 - x1),
            2 * Math.abs(y2 - y1),
            0);
    }
}
