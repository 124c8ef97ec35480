/*
 * Paints Fibonacci circles: for each enabled segment coefficient, an ellipse is scaled from the
 * box spanned by the two anchor points and centred on that box, with markers and the connecting
 * line on top. paint turns the points into a ChartLine, draws the outlines and optional level
 * labels through drawOvals, then draws the markers and the line in the model style. paintHighlight
 * fills the same ellipses through fillOvals. Both loops walk segments in getSortedSegments order
 * and compare each ellipse with the one from the previous enabled segment.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartArea;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartEllipse;
import com.fenvetro.dxchartpro.core.ChartShape;
import com.fenvetro.dxchartpro.drawing.FibonacciCirclesModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.utils.ChartMath;

/**
 * Fibonacci Circles drawing painter
 */
public class FibonacciCirclesPainter extends BaseTwoPointsDrawingPainter<FibonacciCirclesModel, FibonacciCirclesPainter> {

    /**
     * Draws the two end-point markers in paint.
     */
    private final DrawingMarkerPainter markerPainter;

    public FibonacciCirclesPainter(FibonacciCirclesModel model, DrawingMarkerPainter markerPainter) {
        super(model, 2);
        this.markerPainter = markerPainter;
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();
        ChartLine line = CommonPainterUtils.getLine(model, timeConverter, priceConverter, priceProvider);
        if (!line.isValid()) {
            return;
        }

        // draw ovals
        drawOvals(g, line, model, false);

        // drawOvals leaves the last segment's stroke and color on g, so the model's own style is
        // set again before the markers and the line.
        LineStyle lineStyle = model.getLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(model.getColor());

        // paint markers
        line = CommonPainterUtils.paintFirstMarker(g, line, model, markerPainter);
        // Each marker call returns a line that replaces the current one, and the line drawn below
        // is the result of the second call.
        line = CommonPainterUtils.paintSecondMarker(g, line, model, markerPainter);

        // draw line
        CommonPainterUtils.drawLine(g, line);
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();
        ChartLine line = CommonPainterUtils.getLine(model, timeConverter, priceConverter, priceProvider);
        if(line.isValid())
            fillOvals(g, line, model);
    }

    public static void fillOvals(ChartCanvas g, ChartLine line, FibonacciCirclesModel model) {
        // Nothing is filled unless the model's background option is enabled.
        if (!model.getBackground().isEnabled())
            return;

        ChartEllipse prev = null;

        for (SegmentModel segment : model.getSortedSegments()) {
            if (!segment.isEnabled())
                continue;
            ChartEllipse oval = getOval(line, segment);
            ChartShape visibleOvalArea = oval;

            if (prev != null) {
                // Only the part of this ellipse outside the previous enabled segment's ellipse is
                // filled, so with nested ellipses each band is filled once with its own color and
                // alpha.
                visibleOvalArea = new ChartArea(oval, prev, ChartArea.Operation.SUBTRACT);
            }
            visibleOvalArea = removePartsOutsideOfCanvas(g, visibleOvalArea);

            // A child canvas keeps the per-segment stroke and alpha color off g. Dispose in
            // finally releases it even if the fill throws.
            ChartCanvas g2 = g.create();
            try {
                g2.setStroke(segment.getLineStyle().getLineStyle().getLineStroke(), segment.getLineStyle().getWidth());
                g2.setColor(segment.getColor(), model.getBackground().getAlpha());
                g2.fill(visibleOvalArea);
            } finally {
                g2.dispose();
            }
            // prev keeps the whole ellipse, not the clipped area, so the next subtraction uses the
            // full shape.
            prev = oval;
        }
    }

    /**
     * When active is true, every outline uses the theme's active drawing color instead of the
     * segment color; paint passes false. Labels are drawn in whatever color is current on g.
     */
    public static void drawOvals(ChartCanvas g, ChartLine line, FibonacciCirclesModel model, boolean active) {
        ChartEllipse prev = null;

        for (SegmentModel segment : model.getSortedSegments()) {
            if (!segment.isEnabled())
                continue;

            ChartEllipse oval = getOval(line, segment);
            g.setStroke(segment.getLineStyle().getLineStyle().getLineStroke(), segment.getLineStyle().getWidth());
            g.setColor(active? ThemeLoader.getCurrentTheme().getActiveDrawingColor(): segment.getColor());
            g.draw(removePartsOutsideOfCanvas(g, oval));

            if (model.getShowLevels().isEnabled()) {

                String text = getSegmentText(segment, model);
                // strH keeps the exact text height for placing the baseline. dh is its rounded
                // value, used only for the gap test against the distance between the bottom edges
                // of this ellipse and the previous one.
                double strH = g.getStringsHeight(text);
                int dh = (int) Math.round(g.getStringsHeight(text));

                // draw text near oval
                // we can draw text if:
                // - the gap between bottoms of this and previous oval is enough for drawing coefficient text
                // - OR it's a first oval
                if ((prev == null) || (
                        (dh < Math.abs(
                                (prev.getY() + prev.getHeight()) -
                                        (oval.getY() + oval.getHeight())
                        ))
                        )) {
                    // The label is centred horizontally on the ellipse, with its baseline a
                    // quarter of the text height above the bottom edge. For an ellipse at x 100,
                    // width 60, y 50, height 40, with text 20 wide and 12 high, it draws at (120,
                    // 87).
                    int x = ChartMath.roundToInt(oval.getX() + oval.getWidth() / 2.0 - g.getStringsWidth(text) / 2.0);
                    int y = ChartMath.roundToInt(oval.getY() + oval.getHeight() - strH / 4.0);
                    g.drawString(text, x, y);
                }
            }

            // prev advances even when no label was drawn, so the gap test always compares
            // neighbouring enabled ellipses.
            prev = oval;
        }
    }

    /**
     * Scales the box spanned by the line around the box's centre. x and y equal the smaller
     * coordinates, which is the top-left corner. Example: points (100,200) and (160,240) with
     * coefficient 2 give dx 60, dy 40, scaled size 120 by 80, and corner (70,180). The centre
     * stays at (130,220). The corner is rounded and the size is truncated by the int cast.
     */
    public static ChartEllipse getOval(ChartLine line, SegmentModel segment) {
        double x1 = line.getX1();
        double y1 = line.getY1();
        double x2 = line.getX2();
        double y2 = line.getY2();

        double dx = Math.abs(x1 - x2);
        double dy = Math.abs(y1 - y2);

        double x = Math.max(x2, x1) - dx;
        double y = Math.max(y2, y1) - dy;

        double coef = segment.getValue();

        double dxc = dx * coef;
        double dyc = dy * coef;

        int xc = ChartMath.roundToInt(x - (dxc - dx) / 2);
        int yc = ChartMath.roundToInt(y - (dyc - dy) / 2);

        return new ChartEllipse(xc, yc, (int) dxc, (int) dyc);
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        return getDescription(DrawingPaintersMessageBundle.FIBONACCI_CIRCLES,
                DrawingPaintersMessageBundle.FIBONACCI_CIRCLES_AT, DrawingPaintersMessageBundle.FIBONACCI_CIRCLES_FROM,
                fullName, dateTimePattern);
    }

    private static String getSegmentText(SegmentModel segmentModel, FibonacciCirclesModel model) {
        float value = segmentModel.getValue();

        String result;
        // Percent mode turns 0.618 into "61.8%" using String.format with the default locale, so
        // the decimal separator follows that locale. Otherwise the raw float text such as "0.618"
        // is shown.
        if (model.getCoeffsAsPercent().isEnabled()) {
            float percent = 100f * value;
            result = String.format("%.1f%%", percent);
        } else {
            result = String.valueOf(value);
        }

        return result;
    }
}
