/*
 * Paints a two-point line drawing. The model's two time/price points become pixel coordinates, and
 * each point's marker is drawn along the line at the unextended endpoints. The line is then
 * stretched to the canvas bounds at each end whose point is flagged as extended, and stroked with
 * the model's style. getLine gives the plain pixel line, and getExtendedLine builds on it; its
 * static overload also accepts an already-computed line. Painting stops at the first invalid
 * result, but the markers are drawn before the extended line is checked.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.ChartPoint;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.base.BaseExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

public abstract
class BaseExtendedLinePainter<M extends BaseExtendedLineModel, P extends BaseExtendedLinePainter<M, P>> extends
    BaseTwoPointsDrawingPainter<M, P> {

    private final DrawingMarkerPainter markerPainter;

    protected BaseExtendedLinePainter(M model, DrawingMarkerPainter markerPainter) {
        // The vertex count of two matches the first and second points read from the model
        // throughout this class.
        super(model, 2);
        this.markerPainter = markerPainter;
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();
        ChartLine line = getLine(model, timeConverter, priceConverter, priceProvider);
        if (!line.isValid()) {
            return;
        }
        // Each end gets its own angle: the first point's marker uses the reverse angle and the
        // second point's marker the forward one.
        double angle = CommonPainterUtils.calculateAngle(line);
        double reverseAngle = CommonPainterUtils.calculateReverseAngle(line);
        LineStyle lineStyle = model.getLineStyle();
        g.setColor(model.getColor());
        // The marker painter receives the line width directly, because the stroke is not set until
        // after both markers are drawn.
        CommonPainterUtils.paintMarker(g, markerPainter, model.getFirstPoint()
            .getMarkerStyle(), reverseAngle, lineStyle.getWidth(), line.nearX1(), line.nearY1());
        CommonPainterUtils.paintMarker(g, markerPainter, model.getSecondPoint()
            .getMarkerStyle(), angle, lineStyle.getWidth(), line.nearX2(), line.nearY2());
        // draw line
        ChartLine extendedLine =
            getExtendedLine(model, timeConverter, priceConverter, priceProvider, g.getWidth(), g.getHeight());
        // The extended line is rebuilt from the model rather than from line, so it is checked
        // again here even though line was valid.
        if (!extendedLine.isValid()) {
            return;
        }
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        CommonPainterUtils.drawLine(g, extendedLine);
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        // The description's message texts are taken from the model's extended-line type, and the
        // rest of the formatting is delegated to the inherited overload.
        BaseExtendedLineType lineType = model.getBaseExtendedLineType();
        return getDescription(lineType.getMessage(), lineType.getMessageAt(), lineType.getMessageFrom(), fullName,
            dateTimePattern);
    }

    public
    ChartLine getLine(BaseTwoPointsLineModel model, TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider)
    {
        DrawingPoint firstPoint = model.getFirstPoint();
        DrawingPoint secondPoint = model.getSecondPoint();
        // An invalid point returns INVALID_LINE before any axis conversion is attempted.
        if (!firstPoint.isValid() || !secondPoint.isValid()) {
            return ChartLine.INVALID_LINE;
        }
        double x1 = ChartConverter.convertTimeToPixelsAsDouble(firstPoint.getTime(), timeConverter);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(firstPoint.getPrice(), priceConverter, priceProvider);
        double x2 = ChartConverter.convertTimeToPixelsAsDouble(secondPoint.getTime(), timeConverter);
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(secondPoint.getPrice(), priceConverter, priceProvider);
        // If isValidDoubles rejects any one of the four converted coordinates, the whole line is
        // reported as invalid.
        return
            ChartConverter.isValidDoubles(x1, y1, x2, y2) ? new ChartLine(x1, y1, x2, y2) : ChartLine.INVALID_LINE;
    }

    public ChartLine getExtendedLine(BaseTwoPointsLineModel model, TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter,
        ReferencePriceProvider priceProvider, int w, int h)
    {
        ChartLine line = getLine(model, timeConverter, priceConverter, priceProvider);
        // The extension flags are read from the model's points, not passed in by the caller.
        return getExtendedLine(line, model.getFirstPoint(), model.getSecondPoint(), w, h);
    }

    public static ChartLine getExtendedLine(ChartLine baseLine, DrawingPoint firstPoint, DrawingPoint secondPoint,
        int w, int h)
    {
        // Takes an invalid baseLine without a separate check and relies on the coordinate tests in
        // calculateExtendedLine.
        return calculateExtendedLine(baseLine, firstPoint.isExtended(), secondPoint.isExtended(), w, h);
    }

    private static ChartLine calculateExtendedLine(ChartLine mainLine, boolean extendedFirst,
        boolean extendedSecond, int w, int h)
    {
        double x1 = mainLine.getX1();
        double y1 = mainLine.getY1();
        double x2 = mainLine.getX2();
        double y2 = mainLine.getY2();
        // Only the x coordinates are compared with the int extremes, which are widened to double;
        // the y values are not checked.
        if (x1 == Integer.MIN_VALUE || x1 == Integer.MAX_VALUE) {
            return ChartLine.INVALID_LINE;
        }
        if (x2 == Integer.MIN_VALUE || x2 == Integer.MAX_VALUE) {
            return ChartLine.INVALID_LINE;
        }
        // With neither flag set, the result has the same coordinates as mainLine.
        if (!extendedFirst && !extendedSecond) {
            return new ChartLine(x1, y1, x2, y2);
        }
        // Each end is intersected with the bounds using the original mainLine, so extending the
        // first end does not change how the second end is computed.
        if (extendedFirst) {
            ChartPoint firstPointExtended = ChartMath.intersectionFirstPointWithBounds(mainLine, w, h);
            // If the bounds helper returns an invalid point, the endpoint keeps its original
            // coordinates. For example, only (x2, y2) is replaced when just the second
            // intersection is valid.
            if (firstPointExtended.isValid()) {
                x1 = firstPointExtended.getX();
                y1 = firstPointExtended.getY();
            }
        }
        if (extendedSecond) {
            ChartPoint secondPointExtended = ChartMath.intersectionSecondPointWithBounds(mainLine, w, h);
            if (secondPointExtended.isValid()) {
                x2 = secondPointExtended.getX();
                y2 = secondPointExtended.getY();
            }
        }
        return new ChartLine(x1, y1, x2, y2);
    }

}
