/*
 * Draws Fibonacci circles: ellipses sized from the box spanned by two anchor points and scaled by
 * each enabled level's coefficient around that box's centre. paint outlines the ellipses, with
 * optional level labels, then draws the anchor line and its end markers. paintHighlight fills the
 * ellipses as bands when the background is enabled. Both paths start from the same pixel line
 * built by CommonPainterUtils.getLine, and both skip drawing when that line is invalid.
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

public class FibonacciCirclesPainter extends CommonDrawingPainter<FibonacciCirclesModel, FibonacciCirclesPainter> {

    /**
     * Draws the end markers; CommonPainterUtils receives it in paint and returns the line adjusted
     * for each marker.
     */
    private final DrawingMarkerPainter markerPainter;

    public FibonacciCirclesPainter(FibonacciCirclesModel model, DrawingMarkerPainter markerPainter) {
        super(model, 2);
        this.markerPainter = markerPainter;
    }

    @Override
    public void setPoint(int pointIndex, long time, double price) {
        // The base class records the point, then the model's first or second point takes the same
        // time and price; other indexes throw.
        super.setPoint(pointIndex, time, price);
        switch (pointIndex) {
            case 0:
                DrawingPoint p1 = model.getFirstPoint();
                p1.setPrice(price);
                p1.setTime(time);
                break;
            case 1:
                DrawingPoint p2 = model.getSecondPoint();
                p2.setPrice(price);
                p2.setTime(time);
                break;
            default:
                throw new IllegalStateException("Unexpected point index: " + pointIndex);
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        final TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        final PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();

        ChartLine line = CommonPainterUtils.getLine(model, timeAxisConverter,
                                                    priceAxisConverter, drawingInfo.getReferencePriceProvider());
        if (!line.isValid()) return;
        // Ellipses are outlined first and change the canvas stroke and color per segment, so the
        // model's own stroke and color must be set again afterwards for the anchor line.
        drawOvals(g, line, model, false);

        final LineStyle lineStyle = model.getLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(model.getColor());

        // Each marker call returns the line that is then drawn, so the line drawn is the one these
        // calls return, not the raw anchor line.
        line = CommonPainterUtils.paintFirstMarker(g, line, model, markerPainter);
        line = CommonPainterUtils.paintSecondMarker(g, line, model, markerPainter);
        CommonPainterUtils.drawLine(g, line);
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        final TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        final PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();

        final ChartLine line = CommonPainterUtils.getLine(model, timeAxisConverter,
                                                          priceAxisConverter, drawingInfo.getReferencePriceProvider());
        if (!line.isValid()) return;
        fillOvals(g, line, model);
    }

    public static void fillOvals(ChartCanvas g, ChartLine line, FibonacciCirclesModel model) {
        // With background fill disabled, the highlight draws nothing.
        if (!model.getBackground().isEnabled()) {
            return;
        }

        ChartEllipse ovalPrev = null;
        for (SegmentModel segment : model.getSortedSegments()) {
            if (!segment.isEnabled()) continue;
            final ChartEllipse oval = getOval(line, segment);

            // From the second enabled level on, the previous enabled ellipse is subtracted, so
            // each level fills only the band between it and the one before in sorted order instead
            // of stacking translucent layers.
            ChartShape visibleOvalArea = oval;
            if (ovalPrev != null) {
                visibleOvalArea = new ChartArea(oval, ovalPrev, ChartArea.Operation.SUBTRACT);
            }
            visibleOvalArea = removePartsOutsideOfCanvas(g, visibleOvalArea);

            ChartCanvas g2;
            // Stroke and color are set on a child canvas that is disposed in finally, so they
            // don't leak to the caller's canvas even if filling throws.
            g2 = g.create();
            try {
                g2.setStroke(segment.getLineStyle().getLineStyle().getLineStroke(), segment.getLineStyle().getWidth());

                g2.setColor(segment.getColor(), model.getBackground().getAlpha());
                g2.fill(visibleOvalArea);
            } finally {
                g2.dispose();
            }
            // Only enabled segments update ovalPrev, so disabled levels are skipped when bands are
            // formed.
            ovalPrev = oval;
        }
    }

    public static void drawOvals(ChartCanvas g, ChartLine line, FibonacciCirclesModel model, boolean active) {
        ChartEllipse ovalPrev = null;
        for (SegmentModel segment : model.getSortedSegments()) {
            if (!segment.isEnabled()) continue;
            final ChartEllipse oval = getOval(line, segment);

            g.setStroke(segment.getLineStyle().getLineStyle().getLineStroke(), segment.getLineStyle().getWidth());
            // While active, every level uses the theme's active drawing color instead of its own
            // color.
            g.setColor(active ? ThemeLoader.getCurrentTheme().getActiveDrawingColor() : segment.getColor());

            g.draw(removePartsOutsideOfCanvas(g, oval));
            if (model.getShowLevels().isEnabled()) {
                final String text = getSegmentText(segment, model);
                final double textHeight = g.getStringsHeight(text);

                final int textHeightInt = (int) Math.round(g.getStringsHeight(text));
                // A label is drawn when it is the first enabled level, or when its text height is
                // less than the vertical gap between this ellipse's bottom edge and the previous
                // one's. This keeps labels of closely spaced levels from overlapping.
                final boolean fits = ovalPrev == null ||
                        (textHeightInt < Math.abs(ovalPrev.getY() + ovalPrev.getHeight() - oval.getY() - oval.getHeight()));
                if (fits) {
                    // The label is centred horizontally on the ellipse, and its baseline sits a
                    // quarter of the text height above the ellipse's bottom edge.
                    int x = ChartMath.roundToInt(oval.getX() + oval.getWidth() / 2.0 - g.getStringsWidth(text) / 2.0);
                    int y = ChartMath.roundToInt(oval.getY() + oval.getHeight() - textHeight / 4);
                    g.drawString(text, x, y);
                }
            }
            ovalPrev = oval;
        }
    }

    /**
     * Scales the anchor box by the segment value around the box centre. For anchors (100,50) and
     * (140,80) the box is x=100, y=50, 40 by 30. With value 2 it becomes 80 by 60, and x = 100 -
     * (80-40)/2 = 80, y = 50 - (60-30)/2 = 35. The centre stays at (120,65).
     */
    public static ChartEllipse getOval(ChartLine line, SegmentModel segment) {
        final double x1 = line.getX1();
        final double y1 = line.getY1();
        final double x2 = line.getX2();
        final double y2 = line.getY2();

        final double ovalW = Math.abs(x1 - x2);
        final double ovalH = Math.abs(y1 - y2);

        // Subtracting the size from the larger coordinate gives the smaller one, so the box is the
        // same whichever way the points were placed.
        final double ovalX = Math.max(x2, x1) - ovalW;
        final double ovalY = Math.max(y2, y1) - ovalH;

        final double coeff = segment.getValue();

        final double ovalWCoeff = ovalW * coeff;
        final double ovalHCoeff = ovalH * coeff;

        final int ovalXCoeff = ChartMath.roundToInt(ovalX - (ovalWCoeff - ovalW) / 2);
        final int ovalYCoeff = ChartMath.roundToInt(ovalY - (ovalHCoeff - ovalH) / 2);

        // Position is rounded, but width and height are truncated by the int cast, so a fractional
        // size can land a pixel short. A value of 0 gives a zero-size ellipse at the centre.
        return new ChartEllipse(ovalXCoeff, ovalYCoeff, (int) ovalWCoeff, (int) ovalHCoeff);
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_CIRCLES);
        }
        long time1 = model.getFirstPoint().getTime();
        long time2 = model.getSecondPoint().getTime();
        String fromDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.min(time1, time2)));

        // Anchors at the same time give a single-date description; otherwise the earlier and later
        // dates are shown.
        if (time1 == time2) {
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_CIRCLES_AT, fromDate);
        } else {
            String toDate = new SimpleDateFormat(dateTimePattern).format(new Date(Math.max(time1, time2)));
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_CIRCLES_FROM, fromDate, toDate);
        }
    }


    @Override
    public int compareTo(FibonacciCirclesPainter other) {
        int c = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getFirstPoint(), other.model.getFirstPoint());
        return c != 0 ?
                c : DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getSecondPoint(), other.model.getSecondPoint());
    }

    /**
     * Percent mode formats value times 100 with one decimal, so 0.618 becomes "61.8%" with the
     * default locale's decimal mark. Otherwise the float's own string form is used, as in "0.618".
     */
    private static String getSegmentText(SegmentModel segmentModel, FibonacciCirclesModel model) {
        final float value = segmentModel.getValue();
        final String result;
        if (model.getCoeffsAsPercent().isEnabled()) {
            final float percent = value * 100;
            result = String.format("%.1f%%", percent);
        } else {
            result = String.valueOf(value);
        }
        return result;
    }
}
