/*
 * Paints a channel drawing made of two anchor points and a height offset in price. The first line
 * is built from the two points and the second line comes from the same helper with the model's
 * height as an extra argument. Edits arrive through setPoint by vertex index and change only the
 * model. paint, paintHighlight and getLines rebuild both lines from the current model and the axis
 * converters on every call. The lines are keyed 0 and 1, and the upper and lower key methods use
 * the sign of the height to decide which key bounds the highlight fill from above.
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

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Base drawing painter for channel drawings
 */
public class BaseChannelPainter<M extends BaseChannelModel, P extends BaseChannelPainter<M, P>> extends CommonDrawingPainter<M, P> {

    /**
     * Used by drawLine to paint the end markers of each line before the line itself is drawn.
     */
    private final DrawingMarkerPainter markerPainter;
    /**
     * Built once from the model, so it follows later model changes; paintHighlight asks it for the
     * polygon between the two lines.
     */
    private final ChannelsBackgroundDelegate<M> backgroundDelegate;

    /**
     * Basic drawing painter for channel drawings.
     *
     * @param model Drawing model that the painter renders.
     */
    protected BaseChannelPainter(M model, DrawingMarkerPainter markerPainter) {
        // The three vertices are the two anchor points plus the height handle, matching setPoint
        // indices 0, 1 and 2.
        this(model, markerPainter, 3);
    }

    protected BaseChannelPainter(
        M model,
        DrawingMarkerPainter markerPainter,
        int verticesCount
    ) {
        super(model, verticesCount);
        this.markerPainter = markerPainter;
        backgroundDelegate = new ChannelsBackgroundDelegate<>(model);
    }

    /**
     * Index 2 stores height as the dragged price minus the second point's price, so with the
     * second point at 100, dragging to 112 gives height 12 and dragging to 95 gives -5. Any index
     * above 2 or below 0 throws.
     */
    @Override
    public void setPoint(int index, long time, double price) {
        super.setPoint(index, time, price);
        DrawingPoint firstPoint = model.getFirstPoint(), secondPoint = model.getSecondPoint();
        switch (index) {
            case 0: // first point
                firstPoint.setPrice(price);
                firstPoint.setTime(time);
                break;
            case 1: // second point
                // keep the second point's time distinct from the first one
                if (firstPoint.getTime() == time)
                    time++;
                secondPoint.setPrice(price);
                secondPoint.setTime(time);
                break;
            case 2: // height
                model.setHeight(price - secondPoint.getPrice());
                break;
            default:
                throw new IllegalStateException("Unexpected point index: " + index);
        }
    }

    @Override
    public void paint(ChartCanvas cc, ChartData<?> cd, DrawingInfo drawingInfo) {
        LineStyle lineStyle = model.getLineStyle();
        cc.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        cc.setColor(model.getColor());

        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider referencePriceProvider = drawingInfo.getReferencePriceProvider();

        // Lines are rebuilt from the model on each paint, and a line reporting invalid is skipped
        // instead of drawn.
        Collection<ChartLine> lines = getLines(model, timeAxisConverter, priceAxisConverter, referencePriceProvider).values();
        for (ChartLine line : lines) {
            if (line.isValid()) drawLine(cc, line);
        }
    }

    public ChartLine getFirstLine(M model,
                                  TimeAxisConverter timeAxisConverter,
                                  PriceAxisConverter priceAxisConverter,
                                  ReferencePriceProvider referencePriceProvider
    ) {
        return CommonPainterUtils.getLine(model, timeAxisConverter, priceAxisConverter, referencePriceProvider);
    }

    public ChartLine getSecondLine(M model,
                                   TimeAxisConverter timeAxisConverter,
                                   PriceAxisConverter priceAxisConverter,
                                   ReferencePriceProvider referencePriceProvider
    ) {
        return CommonPainterUtils.getLine(model, timeAxisConverter, priceAxisConverter, referencePriceProvider, model.getHeight());
    }

    /**
     * Keys must be exactly 0.0 and 1.0, because paintHighlight looks lines up with the boxed
     * results of getLowerLineKey and getUpperLineKey. HashMap gives no iteration order, which
     * paint does not rely on.
     */
    public Map<Double, ChartLine> getLines(M model,
                                           TimeAxisConverter timeAxisConverter,
                                           PriceAxisConverter priceAxisConverter,
                                           ReferencePriceProvider referencePriceProvider
    ) {
        Map<Double, ChartLine> linesMap = new HashMap<>();
        linesMap.put(0D, getFirstLine(model, timeAxisConverter, priceAxisConverter, referencePriceProvider));
        linesMap.put(1D, getSecondLine(model, timeAxisConverter, priceAxisConverter, referencePriceProvider));
        return linesMap;
    }

    @Override
    public void paintHighlight(ChartCanvas cc, ChartData<?> cd, DrawingInfo drawingInfo) {
        // Returns before any line is computed when highlighting is off.
        if (!model.getHighlight().isEnabled()) {
            // drawing highlight is not required
            return;
        }

        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider referencePriceProvider = drawingInfo.getReferencePriceProvider();

        paintHighlight(cc, model, getLines(model, timeAxisConverter, priceAxisConverter, referencePriceProvider));
    }

    /**
     * A negative height puts the offset line below the main line, so the main line (key 0) is
     * upper. For example, height -5 gives upper 0 and lower 1, while a height of 0 or more gives
     * upper 1 and lower 0.
     */
    public double getUpperLineKey() {
        return model.getHeight() < 0 ? 0 : 1;
    }

    public double getLowerLineKey() {
        return model.getHeight() < 0 ? 1 : 0;
    }

    /**
     * Static and fixed at 0, the key getLines uses for the line through the two anchor points.
     */
    public static double getMainLineKey() {
        return 0;
    }

    /**
     * Fills nothing unless both lines exist and are valid. Drawing goes to a copy made by
     * cc.create(), and disposing it in finally keeps the alpha color from reaching the caller's
     * canvas even if fill throws.
     */
    public void paintHighlight(ChartCanvas cc, M model, Map<Double, ChartLine> linesMap) {
        ChartLine firstLine = linesMap.get(getLowerLineKey());
        ChartLine secondLine = linesMap.get(getUpperLineKey());
        if ((firstLine == null || !firstLine.isValid()) || (secondLine == null || !secondLine.isValid())) {
            return;
        }

        ChartCanvas g = cc.create();
        try {
            g.setColor(model.getColor(), model.getHighlight().getAlpha());
            g.fill(backgroundDelegate.getBackgroundPolygon(firstLine, secondLine, g.getWidth(), g.getHeight()));
        } finally {
            g.dispose();
        }
    }

    /**
     * The short form is only the channel type name. The full form shows the earlier and later
     * anchor times with the given pattern plus the height postfix. It uses the "at" message with
     * one time when both times match, and the "from" message with both times otherwise.
     */
    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        BaseChannelType type = model.getBaseChannelType();
        if (!fullName) {
            return L10N.getMessage(type.getMessage());
        }
        String postfix = getDescriptionPostfix(priceFormatter);

        long time1 = model.getFirstPoint().getTime();
        long time2 = model.getSecondPoint().getTime();

        String minTime = new SimpleDateFormat(dateTimePattern).format(new Date(Math.min(time1, time2)));
        if (time1 == time2) {
            return L10N.getMessage(type.getMessageAt(), new Object[]{minTime, postfix});
        }
        String maxTime = new SimpleDateFormat(dateTimePattern).format(new Date(Math.max(time1, time2)));
        return L10N.getMessage(type.getMessageFrom(), new Object[]{minTime, maxTime, postfix});
    }

    protected String getDescriptionPostfix(PriceFormatter priceFormatter) {
        return L10N.getMessage(DrawingPaintersMessageBundle.POSTFIX_CHANNEL,
                                    new Object[]{priceFormatter.format(model.getHeight())});
    }

    /**
     * Orders by first point, then second point, both through POINT_COMPARATOR, and finally by
     * height.
     */
    @Override
    public int compareTo(P other) {
        int res = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getFirstPoint(), other.model.getFirstPoint());
        if (res != 0) {
            return res;
        }
        res = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getSecondPoint(), other.model.getSecondPoint());
        return res == 0 ? Double.compare(model.getHeight(), other.model.getHeight()) : res;
    }

    /**
     * Each marker call returns the line that later steps use. The line is then extended against
     * the canvas size, and the marker-adjusted line is drawn instead when the extension is
     * invalid.
     */
    private void drawLine(ChartCanvas cc, ChartLine line) {
        line = CommonPainterUtils.paintFirstMarker(cc, line, model, markerPainter);
        line = CommonPainterUtils.paintSecondMarker(cc, line, model, markerPainter);
        ChartLine extendedLine = BaseExtendedLinePainter.getExtendedLine(line, model.getFirstPoint(), model.getSecondPoint(), cc.getWidth(), cc.getHeight());

        CommonPainterUtils.drawLine(cc, extendedLine.isValid() ? extendedLine : line);
    }
}
