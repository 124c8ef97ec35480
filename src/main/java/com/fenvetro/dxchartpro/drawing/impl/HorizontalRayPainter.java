/*
 * Paints a horizontal ray for a single-point drawing, from the point's pixel position to an end x
 * taken from the visible candle count. paint computes that end and asks the static getLine for the
 * geometry. If the line is valid, it draws the point's marker and then the line in the model's
 * color and stroke. setPoint accepts only index 0 and writes the time and price into the model's
 * point. getDescription formats that point's time for the full name, and compareTo orders rays by
 * their point.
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
 * Horizontal ray painter. Ray is a line starting from assigned point and going to the right
 * up to the end of the visible candles.
 */
public class HorizontalRayPainter extends CommonDrawingPainter<HorizontalRayModel, HorizontalRayPainter> {

    private final DrawingMarkerPainter markerPainter;

    public HorizontalRayPainter(HorizontalRayModel model, DrawingMarkerPainter markerPainter) {
        super(model, 1);
        this.markerPainter = markerPainter;
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        // The end x is the visible candle count times the candle step, truncated and measured from
        // pixel 0; 80 candles at 7.5 px give 600.
        int endX = (int) (data.getVisibleCandles().getCount() * timeAxisConverter.getStep());

        ChartLine line = getLine(model, timeAxisConverter, priceAxisConverter, drawingInfo.getReferencePriceProvider(), endX);
        // The line is invalid when the model point is invalid or either of its converted
        // coordinates is invalid.
        if (!line.isValid()) {
            return;
        }

        LineStyle lineStyle = model.getLineStyle();

        g.setColor(model.getColor());
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        // paint markers
        CommonPainterUtils.paintMarker(g, markerPainter, model.getPoint().getMarkerStyle(), 0.0, lineStyle.getWidth(), line.nearX1(), line.nearY1());
        // draw line
        CommonPainterUtils.drawLine(g, line);
    }

    /**
     * Builds the line with both ends at the point's y, from its x to endX. If endX lies left of
     * the point, the line still runs from the point to endX.
     */
    public static ChartLine getLine(HorizontalRayModel model,
                                 TimeAxisConverter timeConverter,
                                 PriceAxisConverter priceConverter,
                                 ReferencePriceProvider priceProvider,
                                 int endX) {
        DrawingPoint point = model.getPoint();
        if (!point.isValid()) {
            return ChartLine.INVALID_LINE;
        }
        double x1 = ChartConverter.convertTimeToPixelsAsDouble(point.getTime(), timeConverter);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(point.getPrice(), priceConverter, priceProvider);
        return ChartConverter.isValidDoubles(x1, y1)? new ChartLine(x1, y1, endX, y1): ChartLine.INVALID_LINE;
    }

    @Override
    public void setPoint(int index, long time, double price) {
        // The base class handles the point first, then index 0 writes the price and time straight
        // into the model point.
        super.setPoint(index, time, price);
        if (index == 0) {
            DrawingPoint firstPoint = model.getPoint();
            firstPoint.setPrice(price);
            firstPoint.setTime(time);
        } else {
            // Only index 0 exists for this one-point drawing, so any other index throws, after
            // super.setPoint has already run.
            throw new IllegalStateException("Unexpected point index: " + index);
        }
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        if (fullName) {
            long time = model.getPoint().getTime();
            // The point time is read as epoch milliseconds and formatted with the caller's pattern
            // in the default time zone and locale, using a new formatter on each call.
            String fromDate = new SimpleDateFormat(dateTimePattern).format(new Date(time));

            return L10N.getMessage(DrawingPaintersMessageBundle.HORIZONTAL_RAY_FULL, new Object[]{fromDate});
        }
        return L10N.getMessage(DrawingPaintersMessageBundle.HORIZONTAL_RAY);
    }

    @Override
    public int compareTo(HorizontalRayPainter o) {
        // Ordering depends only on the two model points, using the inherited POINT_COMPARATOR.
        return POINT_COMPARATOR.compare(model.getPoint(), o.model.getPoint());
    }

}
