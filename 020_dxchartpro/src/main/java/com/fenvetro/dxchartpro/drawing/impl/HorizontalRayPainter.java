/*
 * Paints a horizontal ray anchored at one drawing point. getLine converts the point's time and
 * price to pixels and returns a segment at that pixel height running to a caller-supplied right
 * edge, or ChartLine.INVALID_LINE when the point or its pixels are unusable. paint derives that
 * edge from the visible candles, then draws the anchor marker and the line with the model's colour
 * and stroke, while setPoint, getDescription and compareTo all work on the same single anchor.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.HorizontalRayModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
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

/**
 * Painter for {@link HorizontalRayDrawings Horizontal ray} drawing.
 */
public class HorizontalRayPainter extends CommonDrawingPainter<HorizontalRayModel, HorizontalRayPainter> {

    /**
     * Draws the marker at the ray's starting pixel during paint.
     */
    private final DrawingMarkerPainter markerPainter;

    public HorizontalRayPainter(HorizontalRayModel model, DrawingMarkerPainter markerPainter) {
        super(model, 1);
        this.markerPainter = markerPainter;
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        // The right end of the ray is the width covered by the visible candles, truncated to int;
        // for example 50 candles with a step of 8.0 give endX = 400.
        int endX = (int) (data.getVisibleCandles().getCount() * timeAxisConverter.getStep());
        ChartLine line = getLine(model, timeAxisConverter, priceAxisConverter, drawingInfo.getReferencePriceProvider(), endX);
        // Returning here leaves the canvas colour and stroke untouched when the anchor cannot be
        // placed.
        if (!line.isValid()) {
            return;
        }
        LineStyle lineStyle = model.getLineStyle();
        g.setColor(model.getColor());
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        // The marker sits at the start of the line and is drawn first, so the line is painted over
        // it.
        CommonPainterUtils.paintMarker(g, markerPainter, model.getPoint().getMarkerStyle(), 0D, lineStyle.getWidth(), line.nearX1(), line.nearY1());
        CommonPainterUtils.drawLine(g, line);
    }

    /**
     * Static and free of canvas state, so it can be called without a painter; both ends share y1,
     * so the result is always horizontal, with x running from the anchor's pixel to endX.
     */
    public static ChartLine getLine(HorizontalRayModel model, TimeAxisConverter timeAxisConverter,
                                PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider, int endX)
    {
        DrawingPoint point = model.getPoint();
        if (Double.isNaN(point.getPrice()) || Double.isNaN(point.getTime())) {
            return ChartLine.INVALID_LINE;
        }
        double x1 = ChartConverter.convertTimeToPixelsAsDouble(point.getTime(), timeAxisConverter);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(point.getPrice(), priceAxisConverter, referencePriceProvider);
        return !ChartConverter.isValidDoubles(x1, y1) ?
            ChartLine.INVALID_LINE :
            new ChartLine(x1, y1, endX, y1);
    }

    @Override
    public void setPoint(int index, long time, double price) {
        // The superclass call runs first, so it has already taken effect even when an index other
        // than 0 makes this method throw.
        super.setPoint(index, time, price);
        if (index == 0) {
            DrawingPoint firstPoint = model.getPoint();
            firstPoint.setPrice(price);
            firstPoint.setTime(time);
        } else {
            throw new IllegalStateException("Unexpected point index: " + index);
        }
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        if (fullName) {
            long time = model.getPoint().getTime();
            // The anchor time is read as epoch milliseconds and formatted with a new
            // SimpleDateFormat built from the given pattern on each call.
            String fromDate = new SimpleDateFormat(dateTimePattern).format(new Date(time));
            return L10N.getMessage(DrawingPaintersMessageBundle.HORIZONTAL_RAY_FULL, new Object[]{fromDate});
        }
        return L10N.getMessage(DrawingPaintersMessageBundle.HORIZONTAL_RAY);
    }

    @Override
    public int compareTo(HorizontalRayPainter o) {
        // Ray painters are ordered solely by their anchor points.
        return DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getPoint(), o.model.getPoint());
    }
}
