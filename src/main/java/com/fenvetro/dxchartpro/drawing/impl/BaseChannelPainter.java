/*
 * Paints a channel: a line through the model's first two points and a copy of it shifted by the
 * model's height in price, with an optional filled band between them. setPoint maps the three
 * editing handles onto those values, and getLines builds both lines in pixels under the keys 0.0
 * and 1.0. paint draws each valid line with markers and extension to the canvas edges, and
 * paintHighlight fills between the lower and the upper line. The model's channel type picks the
 * messages used by getDescription, and compareTo orders painters by first point, then second
 * point, then height.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.base.BaseChannelModel;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.channels.ChannelsBackgroundDelegate;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BaseChannelPainter<M extends BaseChannelModel, P extends BaseChannelPainter<M, P>>
        extends CommonDrawingPainter<M, P> {
    private final DrawingMarkerPainter markerPainter;
    /**
     * Builds the fill polygon between two lines and holds the same model this painter paints.
     */
    protected final ChannelsBackgroundDelegate<M> backgroundDelegate;

    protected BaseChannelPainter(M model, DrawingMarkerPainter markerPainter) {
        // Three vertices by default: the two line points plus the handle that sets the height.
        this(model, markerPainter, 3);
    }

    protected BaseChannelPainter(M model, DrawingMarkerPainter markerPainter, int vertexCount) {
        super(model, vertexCount);
        this.markerPainter = markerPainter;
        this.backgroundDelegate = new ChannelsBackgroundDelegate<M>(model);
    }

    @Override
    public void setPoint(int index, long time, double price) {
        // The base class runs first; the model fields are then written from the same time and
        // price.
        super.setPoint(index, time, price);

        DrawingPoint firstPoint = model.getFirstPoint();
        DrawingPoint secondPoint = model.getSecondPoint();
        switch (index) {
            case 0:
                firstPoint.setPrice(price);
                firstPoint.setTime(time);
                break;
            case 1:
                // Nudging the time forward keeps the two points from sharing a time: a second
                // point dropped at the first point's time of 1000 is stored at 1001.
                long firstPointTime = firstPoint.getTime();
                if (firstPointTime == time)
                    time += 1;
                secondPoint.setPrice(price);
                secondPoint.setTime(time);
                break;
            case 2:
                // The third handle stores only a price offset from the second point, and its time
                // is ignored; for example, a second price of 100 and a handle at 105 give height
                // 5.
                model.setHeight(price - secondPoint.getPrice());
                break;
            default:
                // Any index other than 0, 1 or 2 throws.
                throw new IllegalStateException("Unexpected point index: " + index);
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        LineStyle lineStyle = model.getLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(model.getColor());

        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();
        Collection<ChartLine> lines = getLines(model, timeConverter, priceConverter, priceProvider).values();
        for (ChartLine line : lines) {
            if (line.isValid())
                drawLine(g, line);
        }
    }

    public ChartLine getFirstLine(M model, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        return CommonPainterUtils.getLine(model, timeConverter, priceConverter, priceProvider);
    }

    public ChartLine getSecondLine(M model, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        return CommonPainterUtils.getLine(model, timeConverter, priceConverter, priceProvider, model.getHeight());
    }

    /**
     * Key 0.0 is the line through the two points and key 1.0 is the line shifted by the height;
     * paint draws every line in this map, including any an override adds.
     */
    public Map<Double, ChartLine> getLines(M model, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        Map<Double, ChartLine> linesMap = new HashMap<>();
        linesMap.put(0.0, getFirstLine(model, timeConverter, priceConverter, priceProvider));
        linesMap.put(1.0, getSecondLine(model, timeConverter, priceConverter, priceProvider));
        return linesMap;
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        if (!model.getBackground().isEnabled())
            return;

        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();

        paintHighlight(g, model, getLines(model, timeConverter, priceConverter, priceProvider));
    }
    
    /**
     * A negative height puts the shifted line below the first in price, so the first line (key 0)
     * is the upper one; with height -5 this returns 0 and getLowerLineKey returns 1.
     */
    public double getUpperLineKey() {
        return model.getHeight() < 0 ? 0 : 1;
    }

    public double getLowerLineKey() {
        return model.getHeight() < 0 ? 1 : 0;
    }

    public void paintHighlight(ChartCanvas cc, M model, Map<Double, ChartLine> linesMap) {
        ChartLine firstLine = linesMap.get(getLowerLineKey());
        ChartLine secondLine = linesMap.get(getUpperLineKey());
        // Both lines must exist and be valid, since the band needs two edges.
        if (firstLine != null && firstLine.isValid() && secondLine != null && secondLine.isValid()) {
            // Drawing on a copy of the canvas keeps the translucent colour off the caller's
            // canvas; finally disposes the copy even if the fill throws.
            ChartCanvas g = cc.create();
            try {
                g.setColor(model.getColor(), model.getBackground().getAlpha());
                g.fill(backgroundDelegate.getBackgroundPolygon(firstLine, secondLine, g.getWidth(), g.getHeight()));
            } finally {
                g.dispose();
            }
        }
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        BaseChannelType baseChannelType = model.getBaseChannelType();
        // The short form is just the type name; the full form adds dates and the height postfix.
        if (!fullName)
            return L10N.getMessage(baseChannelType.getMessage());
        String postfix = getDescriptionPostfix(priceFormatter);
        long firstTime = model.getFirstPoint().getTime();
        long secondTime = model.getSecondPoint().getTime();
        // The earlier of the two times is always the from date, whichever point holds it; equal
        // times use the single-date message instead.
        String fromDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.min(firstTime, secondTime)));
        if (firstTime == secondTime)
            return L10N.getMessage(baseChannelType.getMessageAt(), fromDate, postfix);
        String toDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.max(firstTime, secondTime)));
        return L10N.getMessage(baseChannelType.getMessageFrom(), fromDate, toDate, postfix);
    }

    protected String getDescriptionPostfix(PriceFormatter priceFormatter) {
        return L10N.getMessage(DrawingPaintersMessageBundle.POSTFIX_CHANNEL, priceFormatter.format(model.getHeight()));
    }

    @Override
    public int compareTo(P that) {
        // Ordering is by first point, then second point, then height, so painters with the same
        // points still sort by channel height.
        int compare = POINT_COMPARATOR.compare(this.model.getFirstPoint(), that.model.getFirstPoint());
        if (compare != 0)
            return compare;
        compare = POINT_COMPARATOR.compare(this.model.getSecondPoint(), that.model.getSecondPoint());
        if (compare != 0)
            return compare;
        return Double.compare(this.model.getHeight(), that.model.getHeight());
    }

    protected void drawLine(ChartCanvas g, ChartLine line) {
        // Each marker call returns the line to continue with; the extended version of that line is
        // drawn when valid, otherwise the marker-adjusted line itself.
        line = CommonPainterUtils.paintFirstMarker(g, line, (BaseTwoPointsLineModel) model, markerPainter);
        line = CommonPainterUtils.paintSecondMarker(g, line, (BaseTwoPointsLineModel) model, markerPainter);
        ChartLine lineEx = BaseExtendedLinePainter.getExtendedLine(
            line, model.getFirstPoint(), model.getSecondPoint(),
            g.getWidth(), g.getHeight());
        CommonPainterUtils.drawLine(g, lineEx.isValid() ? lineEx : line);
    }
}
