package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.BaseExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base painter for two-point line drawings whose ends can be extended to the chart bounds
 * (arrow, extended line, ray, trend line).
 *
 * @param <M> - drawing model
 * @param <P> - drawing painter
 */
public abstract class BaseExtendedLinePainter<M extends BaseExtendedLineModel, P extends BaseExtendedLinePainter<M, P>> extends CommonDrawingPainter<M, P> {

    /**
     * Draws the end markers; the same instance is used for both ends of the line.
     */
    private final DrawingMarkerPainter markerPainter;

    protected BaseExtendedLinePainter(M model, DrawingMarkerPainter markerPainter) {
        // The drawing always has exactly two points, so indices 0 and 1 are the only valid ones in
        // setPoint.
        super(model, 2);
        this.markerPainter = markerPainter;
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // Markers are placed on the unextended line, so they stay at the user's points even when
        // the stroke reaches the panel edge.
        TimeAxisConverter tc = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter pc = drawingInfo.getPriceAxisConverter();

        ChartLine line = getLine(model, tc, pc, drawingInfo.getReferencePriceProvider());
        // An invalid line (NaN price or unconvertible coordinate) draws nothing, not even the
        // markers.
        if (!line.isValid()) {
            return;
        }

        // The first marker points backwards along the line and the second forwards, so both face
        // outward from the segment.
        double angle = CommonPainterUtils.calculateAngle(line);
        double reverseAngle = CommonPainterUtils.calculateReverseAngle(line);
        LineStyle lineStyle = model.getLineStyle();
        g.setColor(model.getColor());

        // first marker
        CommonPainterUtils.paintMarker(g, markerPainter, model.getFirstPoint().getMarkerStyle(),
                reverseAngle, lineStyle.getWidth(), line.nearX1(), line.nearY1());

        // second marker
        CommonPainterUtils.paintMarker(g, markerPainter, model.getSecondPoint().getMarkerStyle(),
                angle, lineStyle.getWidth(), line.nearX2(), line.nearY2());

        //extended line
        line = getExtendedLine(model, tc, pc, drawingInfo.getReferencePriceProvider(), g.getWidth(), g.getHeight());

        // The extended line is checked again because it can be invalid even when the base line was
        // valid, for example when an x maps to an integer limit.
        if (!line.isValid()) {
            return;
        }

        // The stroke is set only after the markers are painted, so the markers use the color but
        // not the dash pattern of the line.
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());

        CommonPainterUtils.drawLine(g, line);
    }

    @Override
    public void setPoint(int index, long time, double price) {
        // The superclass runs first; the model's own point is then updated, and any index other
        // than 0 or 1 throws.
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
    public String getDescription(boolean lineName, PriceFormatter pf, String dateTimePattern) {
        BaseExtendedLineType lineType = model.getBaseExtendedLineType();
        if (!lineName) {
            // Without the line name only the bare type message is returned, and the point times
            // are ignored.
            return L10N.getMessage(lineType.getMessage());
        }
        long firstPointTime = model.getFirstPoint().getTime();
        long secondPointTime = model.getSecondPoint().getTime();
        // The earlier time is shown first whichever point holds it, so swapped points give the
        // same text.
        String startDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.min(firstPointTime, secondPointTime)));
        // With equal times an "at" message with a single date is used instead of a "from-to"
        // range.
        if (firstPointTime == secondPointTime) { //both points are at the same time
            return L10N.getMessage(lineType.getMessageAt(), startDate);
        }
        String endDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.max(firstPointTime, secondPointTime)));
        return L10N.getMessage(lineType.getMessageFrom(), startDate, endDate);
    }

    @Override
    public int compareTo(P o) {
        // Ordering is by the first point, and the second point only breaks ties.
        int cmp = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getFirstPoint(), o.model.getFirstPoint());
        if (cmp != 0) {
            return cmp;
        }
        return DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getSecondPoint(), o.model.getSecondPoint());
    }

    /**
     * Get chart line from model parameters
     *
     * @param model model
     * @param tc time axis converter
     * @param pc price axis converter
     * @param referencePriceProvider reference price provider
     * @return chart line from model parameters,
     * or invalid line if a point price is NaN or the converted coordinates are not valid
     */
    public ChartLine getLine(BaseTwoPointsLineModel model, TimeAxisConverter tc, PriceAxisConverter pc,
            ReferencePriceProvider referencePriceProvider) {
        DrawingPoint firstPoint = model.getFirstPoint();
        DrawingPoint secondPoint = model.getSecondPoint();

        // A NaN price means the point is not set, so no coordinates are computed.
        if (Double.isNaN(firstPoint.getPrice()) || Double.isNaN(secondPoint.getPrice())) {
            return ChartLine.INVALID_LINE;
        }

        double x1 = ChartConverter.convertTimeToPixelsAsDouble(firstPoint.getTime(), tc);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(firstPoint.getPrice(), pc, referencePriceProvider);
        double x2 = ChartConverter.convertTimeToPixelsAsDouble(secondPoint.getTime(), tc);
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(secondPoint.getPrice(), pc, referencePriceProvider);

        return ChartConverter.isValidDoubles(x1, y1, x2, y2)
                ? new ChartLine(x1, y1, x2, y2)
                : ChartLine.INVALID_LINE;
    }

    /**
     * Extends the model's line to a w by h panel, using each point's extended flag.
     */
    public ChartLine getExtendedLine(BaseTwoPointsLineModel model, TimeAxisConverter tc, PriceAxisConverter pc, ReferencePriceProvider referencePriceProvider, int w, int h) {
        ChartLine line = getLine(model, tc, pc, referencePriceProvider);
        DrawingPoint firstPoint = model.getFirstPoint();
        DrawingPoint secondPoint = model.getSecondPoint();

        return getExtendedLine(line, firstPoint, secondPoint, w, h);
    }

    /**
     * Get extended line from a base line
     *
     * @param baseLine line between the two drawing points
     * @param firstPoint first drawing point
     * @param secondPoint second drawing point
     * @param w width of drawing panel
     * @param h height of drawing panel
     * @return line with its ends extended to the panel bounds where the points are marked as extended,
     * or invalid line if an x coordinate of the base line is out of integer range
     */
    public static ChartLine getExtendedLine(ChartLine baseLine, DrawingPoint firstPoint, DrawingPoint secondPoint, int w, int h) {
        return calculateExtendedLine(baseLine, firstPoint.isExtended(), secondPoint.isExtended(), w, h);
    }

    private static ChartLine calculateExtendedLine(ChartLine mainLine, boolean extendedFirst, boolean extendedSecond, int w, int h) {
        double x1 = mainLine.getX1();
        double y1 = mainLine.getY1();
        double x2 = mainLine.getX2();
        double y2 = mainLine.getY2();

        // An x equal to an int limit marks an overflowed time conversion, and extending from it
        // would give nonsense, so the line is rejected.
        if (x1 == -Integer.MAX_VALUE - 1 || x1 == Integer.MAX_VALUE) {
            return ChartLine.INVALID_LINE;
        }
        if (x2 == -Integer.MAX_VALUE - 1 || x2 == Integer.MAX_VALUE) {
            return ChartLine.INVALID_LINE;
        }

        // With neither end extended, a copy of the base coordinates is returned.
        if (!extendedFirst && !extendedSecond) {
            return new ChartLine(x1, y1, x2, y2);
        }

        if (extendedFirst) {
            ChartPoint p1Draw = ChartMath.intersectionFirstPointWithBounds(mainLine, w, h);
            // If no bound intersection is found, that end stays at its original point instead of
            // failing the whole line.
            if (p1Draw.isValid()) {
                x1 = p1Draw.getX();
                y1 = p1Draw.getY();
            }
        }

        if (extendedSecond) {
            ChartPoint p2Draw = ChartMath.intersectionSecondPointWithBounds(mainLine, w, h);
            if (p2Draw.isValid()) {
                x2 = p2Draw.getX();
                y2 = p2Draw.getY();
            }
        }

        return new ChartLine(x1, y1, x2, y2);
    }
}
