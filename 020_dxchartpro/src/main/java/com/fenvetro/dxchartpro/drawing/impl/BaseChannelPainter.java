/*
 * Paints a three-point channel: two points define a base line, and the third sets a price offset
 * (height) that places a parallel second line. setPoint maps indexes 0, 1 and 2 onto the model's
 * first point, second point and height. paint draws both lines with their markers and extension,
 * and paintHighlight fills the area between them. getDescription and compareTo describe and order
 * channels by the same points and height. The background polygon comes from a
 * ChannelsBackgroundDelegate bound to the model at construction.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.BaseChannelModel;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.channels.ChannelsBackgroundDelegate;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseChannelPainter<M extends BaseChannelModel, P extends BaseChannelPainter<M, P>> extends CommonDrawingPainter<M, P> {

    private final DrawingMarkerPainter markerPainter;
    private final ChannelsBackgroundDelegate<M> backgroundDelegate;

    protected BaseChannelPainter(M model, DrawingMarkerPainter markerPainter) {
        // The count of 3 matches the three indexes that setPoint accepts.
        super(model, 3);
        this.markerPainter = markerPainter;
        this.backgroundDelegate = new ChannelsBackgroundDelegate<>(model);
    }

    @Override
    public void setPoint(int index, long time, double price) {
        super.setPoint(index, time, price);
        DrawingPoint p1 = model.getFirstPoint();
        DrawingPoint p2 = model.getSecondPoint();
        switch (index) {
        case 0:
            p1.setPrice(price);
            p1.setTime(time);
            break;
        case 1:
            long t1 = p1.getTime();
            // keep the two points from sharing the same time
            if (t1 == time) {
                // For example, with the first point at time 1000, a second point dropped at 1000
                // is stored at 1001.
                time = time + 1;
            }
            p2.setPrice(price);
            p2.setTime(time);
            break;
        case 2:
            // Height is relative to the second point's price, not absolute: a second point at 50.0
            // and a third at 55.5 give a height of 5.5, and dragging below gives a negative
            // height.
            model.setHeight(price - p2.getPrice());
            break;
        default:
            throw new IllegalStateException("Unexpected point index: " + index);
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        ChartLine line1 = getFirstLine(model, timeAxisConverter, priceAxisConverter, drawingInfo.getReferencePriceProvider());
        // When the base line is invalid nothing is drawn, and the second line is not attempted.
        if (!line1.isValid()) {
            return;
        }
        LineStyle lineStyle = model.getLineStyle();
        // Stroke and colour are set once and reused for both lines.
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(model.getColor());
        drawLine(g, line1);

        ChartLine line2 = getSecondLine(model, timeAxisConverter, priceAxisConverter, drawingInfo.getReferencePriceProvider());
        // If only the second line is invalid, the base line stays drawn.
        if (!line2.isValid()) {
            return;
        }
        drawLine(g, line2);
    }

    public ChartLine getFirstLine(M model, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        return CommonPainterUtils.getLine(model, timeAxisConverter, priceAxisConverter, referencePriceProvider);
    }

    public ChartLine getSecondLine(M model, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        // Same computation as the base line, shifted in price by the model's height.
        return CommonPainterUtils.getLine(model, timeAxisConverter, priceAxisConverter, referencePriceProvider, model.getHeight());
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        if (model.getHighlight().isEnabled()) {
            paintHighlight(g, model, timeAxisConverter, priceAxisConverter, drawingInfo.getReferencePriceProvider());
        }
    }

    public void paintHighlight(ChartCanvas cc, M model, TimeAxisConverter converter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        // Drawing on a derived canvas keeps the highlight colour and alpha from changing the
        // caller's canvas.
        ChartCanvas g = cc.create();
        ChartColor color = model.getColor();
        g.setColor(color, model.getHighlight().getAlpha());
        ChartLine line1 = getFirstLine(model, converter, priceAxisConverter, referencePriceProvider);
        ChartLine line2 = getSecondLine(model, converter, priceAxisConverter, referencePriceProvider);
        // The fill needs both edges of the channel; the canvas size is passed so the delegate can
        // build the polygon against the visible area.
        if (line1.isValid() && line2.isValid()) {
            g.fill(backgroundDelegate.getBackgroundPolygon(line1, line2, g.getWidth(), g.getHeight()));
            g.dispose();
        }
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        BaseChannelType baseChannelType = model.getBaseChannelType();
        // The short form is only the channel type's localized name, with no dates or height.
        if (!fullName) {
            return L10N.getMessage(baseChannelType.getMessage());
        }
        // The postfix carries the height formatted with the chart's price formatter.
        String postfix = L10N.getMessage(DrawingPaintersMessageBundle.POSTFIX_CHANNEL,
                new Object[]{priceFormatter.format(model.getHeight())});
        long firstTime = model.getFirstPoint().getTime();
        long secondTime = model.getSecondPoint().getTime();
        // The earlier time is always the start, whatever the point order: times 2000 and 1000 give
        // from 1000 and to 2000.
        String fromDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.min(firstTime, secondTime)));
        // Equal times use the "at" message with a single date; otherwise the "from" message gets
        // both dates.
        if (firstTime == secondTime) {
            return L10N.getMessage(baseChannelType.getMessageAt(),
                    new Object[]{fromDate, postfix});
        }
        String toDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.max(firstTime, secondTime)));
        return L10N.getMessage(baseChannelType.getMessageFrom(),
                new Object[]{fromDate, toDate, postfix});
    }

    @Override
    public int compareTo(P other) {
        // Orders channels by first point, then by second point, then by height, so channels that
        // differ only in height do not compare as equal.
        int compare = DrawingPaintersFactory.POINT_COMPARATOR.compare(
                this.model.getFirstPoint(), other.model.getFirstPoint());
        if (compare != 0) {
            return compare;
        }
        compare = DrawingPaintersFactory.POINT_COMPARATOR.compare(
                this.model.getSecondPoint(), other.model.getSecondPoint());
        if (compare != 0) {
            return compare;
        }
        return Double.compare(this.model.getHeight(), other.model.getHeight());
    }

    private void drawLine(ChartCanvas g, ChartLine line) {
        // Markers are painted first, and each call returns the line to continue with, which then
        // feeds the extension.
        line = CommonPainterUtils.paintFirstMarker(g, line, model, markerPainter);
        line = CommonPainterUtils.paintSecondMarker(g, line, model, markerPainter);
        ChartLine lineEx = BaseExtendedLinePainter.getExtendedLine(line, model.getFirstPoint(), model.getSecondPoint(), g.getWidth(), g.getHeight());
        // Falls back to the marker-adjusted line when the extension yields an invalid line.
        CommonPainterUtils.drawLine(g, lineEx.isValid() ? lineEx : line);
    }
}
