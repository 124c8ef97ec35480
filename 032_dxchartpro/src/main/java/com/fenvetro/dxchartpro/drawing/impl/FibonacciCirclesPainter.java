/*
 * Draws Fibonacci circles: one ellipse per enabled segment, scaled from the box that the two
 * anchors span, plus the anchor line with its markers. paint draws the outlines and level labels
 * through drawOvals, then the line and markers. paintHighlight fills rings through fillOvals when
 * the background is enabled. Both helpers walk the model's sorted segments and carry the previous
 * enabled ellipse. Fills use it to subtract the earlier shape, and labels use it to skip text that
 * would crowd the earlier label.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartArea;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartEllipse;
import com.fenvetro.dxchartpro.core.ChartShape;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.FibonacciCirclesModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Painter for FibonacciCircles
 */
public class FibonacciCirclesPainter extends CommonDrawingPainter<FibonacciCirclesModel, FibonacciCirclesPainter> {
    /**
     * Draws the anchor markers; it is supplied by the constructor and shared by both marker calls
     * in paint.
     */
    private final DrawingMarkerPainter markerPainter;

    public FibonacciCirclesPainter(FibonacciCirclesModel model, DrawingMarkerPainter markerPainter) {
        super(model, 2);
        this.markerPainter = markerPainter;
    }

    /**
     * Index 0 updates the first model point and index 1 the second. Any other index throws after
     * super.setPoint has already run.
     */
    @Override
    public void setPoint(int index, long time, double price) {
        super.setPoint(index, time, price);
        switch (index) {
            case 0 : DrawingPoint firstPoint = model.getFirstPoint();
                firstPoint.setPrice(price);
                firstPoint.setTime(time);
                return;
            case 1 : DrawingPoint secondPoint = model.getSecondPoint();
                secondPoint.setPrice(price);
                secondPoint.setTime(time);
                return;
            default : throw new IllegalStateException("Unexpected point index: " + index);
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();

        // The line between the anchors is in pixel coordinates. It defines every ellipse, so an
        // invalid line means nothing is drawn.
        ChartLine line = CommonPainterUtils.getLine(model, timeAxisConverter,
            priceAxisConverter, drawingInfo.getReferencePriceProvider());

        if (!line.isValid()) {
            return;
        }
        // The ovals are drawn first because drawOvals leaves the last segment's stroke and color
        // on the canvas. The next two statements reset them to the model style for the line and
        // markers.
        drawOvals(g, line, model, false);
        LineStyle lineStyle = model.getLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(model.getColor());
        // Each marker call returns a line that is passed on to the next step, and the line finally
        // drawn is the one returned by the second call.
        line = CommonPainterUtils.paintFirstMarker(g, line, model, markerPainter);
        line = CommonPainterUtils.paintSecondMarker(g, line, model, markerPainter);
        CommonPainterUtils.drawLine(g, line);
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        ChartLine line = CommonPainterUtils.getLine(model, timeAxisConverter,
            priceAxisConverter, drawingInfo.getReferencePriceProvider());

        if (!line.isValid()) {
            return;
        }
        // The highlight only fills the rings; outlines and labels come from paint.
        fillOvals(g, line, model);
    }

    /**
     * Does nothing unless the background is enabled. Each enabled segment's ellipse is filled with
     * the previous enabled ellipse subtracted and the result clipped to the canvas. A child canvas
     * from g.create() takes the segment's stroke and color with the background alpha, then is
     * disposed, so g keeps its state.
     */
    public static void fillOvals(ChartCanvas g, ChartLine line, FibonacciCirclesModel model) {
        if (!model.getBackground().isEnabled()) {
            return;
        }
        ChartEllipse previous = null;
        for (SegmentModel segment : model.getSortedSegments()) {
            if (!segment.isEnabled()) {
                continue;
            }
            ChartEllipse oval = getOval(line, segment);
            ChartShape visibleOvalArea = oval;
            // The first enabled segment has no predecessor and is filled whole.
            if (previous != null) {
                visibleOvalArea = new ChartArea(oval, previous, ChartArea.Operation.SUBTRACT);
            }
            visibleOvalArea = removePartsOutsideOfCanvas(g, visibleOvalArea);
            ChartCanvas g2 = g.create();
            g2.setStroke(segment.getLineStyle().getLineStyle().getLineStroke(), segment.getLineStyle().getWidth());
            g2.setColor(segment.getColor(), model.getBackground().getAlpha());
            g2.fill(visibleOvalArea);
            g2.dispose();
            previous = oval;
        }
    }

    /**
     * When active is true, the theme's active drawing color replaces each segment's color. Stroke
     * and color are set per segment directly on g, so the last segment's values remain afterwards.
     */
    public static void drawOvals(ChartCanvas g, ChartLine line, FibonacciCirclesModel model, boolean active) {
        ChartEllipse previous = null;
        for (SegmentModel segment : model.getSortedSegments()) {
            if (!segment.isEnabled()) {
                continue;
            }
            ChartEllipse oval = getOval(line, segment);
            g.setStroke(segment.getLineStyle().getLineStyle().getLineStroke(), segment.getLineStyle().getWidth());
            g.setColor(active ? ThemeLoader.getCurrentTheme().getActiveDrawingColor() : segment.getColor());

            g.draw(removePartsOutsideOfCanvas(g, oval));
            // A label is drawn only when level display is on, and then only for the first enabled
            // ellipse or when the gap between this ellipse's bottom edge and the previous one's is
            // larger than the text height. With bottoms at 200 and 215 and a text height of 12, 12
            // < 15, so it is drawn; a gap of 10 skips it.
            if (model.getShowLevels().isEnabled()) {
                String text = getSegmentText(segment, model);
                double textHeight = g.getStringsHeight(text);
                int height = (int) Math.round(g.getStringsHeight(text));
                if (previous == null ||
                    height < Math.abs(previous.getY() + previous.getHeight() - oval.getY() - oval.getHeight()))
                {
                    // The text is centered horizontally on the ellipse and placed at its bottom
                    // edge, raised by a quarter of the unrounded text height.
                    int textX = ChartMath.roundToInt(oval.getX() + oval.getWidth() / 2.0 - g.getStringsWidth(text) / 2.0);
                    int textY = ChartMath.roundToInt(oval.getY() + oval.getHeight() - textHeight / 4);
                    g.drawString(text, textX, textY);
                }
            }
            // previous advances even when a label is skipped, so each check compares neighbouring
            // enabled ellipses.
            previous = oval;
        }
    }

    /**
     * Takes the bounding box of the line and scales it by the segment value about the box center.
     * The position is rounded, while the size is truncated by the int cast.
     */
    public static ChartEllipse getOval(ChartLine line, SegmentModel segment) {
        double x1 = line.getX1();
        double y1 = line.getY1();
        double x2 = line.getX2();
        double y2 = line.getY2();
        double ovalWidth = Math.abs(x1 - x2);
        double ovalHeight = Math.abs(y1 - y2);

        // Subtracting the size from the larger coordinate gives the smaller one, which is the
        // box's left or top edge.
        double ovalX = Math.max(x2, x1) - ovalWidth;
        double ovalY = Math.max(y2, y1) - ovalHeight;
        double coeff = segment.getValue();
        double ovalWidthCoeff = ovalWidth * coeff;
        double ovalHeightCoeff = ovalHeight * coeff;
        // For (100,50)-(140,80) and value 2: the box is 40x30 at (100,50), scaled to 80x60, x =
        // 100 - 20 = 80 and y = 50 - 15 = 35. A value of 1 keeps the box, and 0 collapses it to
        // the center (120,65).
        ovalX -= (ovalWidthCoeff - ovalWidth) / 2;
        ovalY -= (ovalHeightCoeff - ovalHeight) / 2;
        return new ChartEllipse(ChartMath.roundToInt(ovalX), ChartMath.roundToInt(ovalY), (int) ovalWidthCoeff, (int) ovalHeightCoeff);
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_CIRCLES);
        }
        long firstTime = model.getFirstPoint().getTime();
        long secondTime = model.getSecondPoint().getTime();
        String fromDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.min(firstTime, secondTime)));
        // When both anchors share a time, the single-date message is used instead of a range.
        if (firstTime == secondTime) {
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_CIRCLES_AT, fromDate);
        }
        String toDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.max(firstTime, secondTime)));
        return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_CIRCLES_FROM, fromDate, toDate);
    }

    @Override
    public int compareTo(FibonacciCirclesPainter o) {
        int compare = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getFirstPoint(), o.model.getFirstPoint());
        // The first points decide the order, and the second points break ties.
        return compare != 0
            ? compare
            : DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getSecondPoint(), o.model.getSecondPoint());
    }

    /**
     * In percent mode, 0.618 becomes "61.8%" with one decimal, using the default locale's
     * separator. Otherwise the float's own string form is used, for example "0.618".
     */
    private static String getSegmentText(SegmentModel segmentModel, FibonacciCirclesModel model) {
        float value = segmentModel.getValue();
        final String result;
        if (model.getCoeffsAsPercent().isEnabled()) {
            float percent = 100 * value;
            result = String.format("%.1f%%", percent);
        } else {
            result = String.valueOf(value);
        }
        return result;
    }
}
