/*
 * Paints a Fibonacci fan of rays from the left end of a two-point trend line to the right canvas
 * edge, one per enabled segment, in ascending coefficient order. Each ray's y at the right edge
 * comes from getSegmentLevel. A ray with value 0 follows the trend line's slope, and value 1 stays
 * level with the start. paint draws the rays, optional coefficient labels that skip overlaps, the
 * markers and the trend line. paintHighlight fills triangles between each pair of adjacent enabled
 * rays with the background alpha.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.ChartPolygon;
import com.fenvetro.dxchartpro.core.ChartRectangle;
import com.fenvetro.dxchartpro.drawing.FibRaysModel;
import com.fenvetro.dxchartpro.drawing.HighlightModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.base.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.util.Comparator;
import java.util.List;

public class FibRaysPainter extends BaseTwoPointsDrawingPainter<FibRaysModel, FibRaysPainter> {
    /**
     * Orders segments by coefficient value ascending, which puts adjacent rays next to each other
     * for labels and highlight fills.
     */
    private static final Comparator<SegmentModel> SEGMENT_MODEL_COMPARATOR =
            (o1, o2) -> Float.compare(o1.getValue(), o2.getValue());
    private final DrawingMarkerPainter markerPainter;

    public FibRaysPainter(FibRaysModel model, DrawingMarkerPainter markerPainter) {
        super(model, 2);
        this.markerPainter = markerPainter;
    }

    public static ChartLine getChartLine(BaseTwoPointsLineModel model,
        PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider, TimeAxisConverter timeConverter) {
        ChartLine line = CommonPainterUtils.getLine(model, timeConverter, priceConverter, priceProvider);
        // Reversing puts the start at the left, so the fan opens rightward whichever point was
        // placed first.
        if (line != null && line.getX2() < line.getX1()) {
            return line.reverse();
        }
        return line;
    }

    /**
     * The ray's right-edge y scales the trend line's rise to maxX by (1 - value). For a line (100,
     * 200)-(200, 100) and maxX 500, the full rise is -400, so value 0.5 gives y 0.
     */
    public static int getSegmentLevel(ChartLine line, int maxX, SegmentModel segment) {
        double ax = line.getX2() - line.getX1();
        double ay = line.getY2() - line.getY1();
        double bx = maxX - line.getX1();
        // Because the line runs left to right, ax is never negative here, so this also catches a
        // zero-width line before the division.
        if (ax < 0.01) { // vertical line has no valid level
            return Integer.MAX_VALUE;
        }
        double by = ay * bx / ax;
        double a = (1.f - segment.getValue()) * by + line.getY1();
        return (int) Math.round(a);
    }

    public static String getTextLabel(SegmentModel segment) {
        // The format uses three decimals and the default locale's decimal separator. For example,
        // 0.618 becomes "0.618".
        return String.format("%5.3f", segment.getValue());
    }

    public static ChartRectangle drawLabelText(ChartCanvas g, ChartLine line, ChartRectangle prevTextRect,
        SegmentModel segment, int segY) {
        String textLabel = getTextLabel(segment);
        ChartRectangle rect = calculateTextRect(g, textLabel, line, segY);
        // A label is drawn only if it does not overlap the last drawn one. The returned rectangle
        // is the last one actually drawn, so skipped labels never block later ones.
        if (prevTextRect == null || !prevTextRect.intersects(rect)) {
            g.drawString(textLabel, rect.getX(), rect.getY());
            prevTextRect = rect;
        }
        return prevTextRect;
    }

    public void drawMainLine(ChartCanvas g, ChartLine line, DrawingInfo info, LineStyle lineStyle, boolean isActive) {
        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        int width = lineStyle.getWidth();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), width);
        g.setColor(isActive && !info.isSettingsOpened() ? activeColor : model.getColor());
        g.drawLine(line.nearX1(), line.nearY1(), line.nearX2(), line.nearY2());

        if (isActive) {
            // The handle squares grow with line width. Width 2 gives 8 pixel squares centred on
            // each end.
            int size = 4 + 2 * width;
            g.setColor(activeColor);
            g.fillRect(line.nearX1() - size / 2, line.nearY1() - size / 2, size, size);
            g.fillRect(line.nearX2() - size / 2, line.nearY2() - size / 2, size, size);
        }
    }

    public static List<SegmentModel> getRaysSegments(FibRaysModel model) {
        List<SegmentModel> segments = model.cloneSegments();
        segments.sort(SEGMENT_MODEL_COMPARATOR);
        return segments;
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();
        int maxX = g.getWidth();

        ChartLine line = getChartLine(model, priceConverter, priceProvider, timeConverter);
        // Nothing is drawn when there is no line or its start is at or past the right edge, since
        // the rays would have no width.
        if (line == null || line.nearX1() >= maxX) {
            return;
        }

        List<SegmentModel> segments = getRaysSegments(model);
        ChartRectangle prevTextRect = null;
        for (SegmentModel segment : segments) {
            if (!segment.isEnabled()) {
                continue;
            }
            int segY = getSegmentLevel(line, maxX, segment);
            LineStyle ls = segment.getLineStyle();
            g.setColor(segment.getColor());
            g.setStroke(ls.getLineStyle().getLineStroke(), ls.getWidth());
            // Every ray starts at the trend line's left end and ends at the right canvas edge.
            g.drawLine(line.nearX1(), line.nearY1(), maxX, segY);
            if (model.getCoefficientsVisible().isEnabled()) {
                prevTextRect = drawLabelText(g, line, prevTextRect, segment, segY);
            }
        }

        CommonPainterUtils.drawMarkers(model, g, timeConverter, priceConverter, priceProvider, markerPainter);
        // The trend line is drawn last, over the rays, with isActive false, so no handle squares
        // appear in this pass.
        drawMainLine(g, line, drawingInfo, model.getLineStyle(), false);
    }

    @Override
    public void paintHighlight(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        int maxX = g.getWidth();

        ChartLine line = getChartLine(model, priceConverter, drawingInfo.getReferencePriceProvider(), timeConverter);
        if (line == null || line.nearX1() >= maxX) {
            return;
        }

        HighlightModel background = model.getBackground();
        if (!background.isEnabled()) {
            return;
        }

        List<SegmentModel> segments = getRaysSegments(model);

        SegmentModel prevSegment = null;
        for (SegmentModel segment : segments) {
            if (!segment.isEnabled()) {
                continue;
            }
            int segY = getSegmentLevel(line, maxX, segment);

            if (prevSegment != null) {
                // A fill between two rays takes the lower ray's colour when that coefficient is
                // negative, and the upper ray's colour otherwise.
                ChartColor color = Float.compare(prevSegment.getValue(), 0.0f) < 0
                    ? prevSegment.getColor()
                    : segment.getColor();
                g.setColor(color, background.getAlpha());
                int prevSegY = getSegmentLevel(line, maxX, prevSegment);
                // Disabled segments are skipped without resetting prevSegment, so a triangle spans
                // across them to the next enabled ray.
                g.fill(new ChartPolygon(
                    new int[]{ maxX, maxX, line.nearX1() },
                    new int[]{ segY, prevSegY, line.nearY1() },
                    3)
                );
            }
            prevSegment = segment;
        }
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        return getDescription(DrawingPaintersMessageBundle.FIBONACCI_RAYS,
            DrawingPaintersMessageBundle.FIBONACCI_RAYS_OVER, fullName, dateTimePattern);
    }

    private static ChartRectangle calculateTextRect(ChartCanvas g, String text, ChartLine line, int segY) {
        int textWidth = (int) g.getStringsWidth(text);
        int textHeight = (int) g.getStringsHeight(text);

        // By default the label is right-aligned at the canvas edge, and a1 is the horizontal run
        // from the ray start to that edge.
        int a1 = g.getWidth() - line.nearX1();
        int x = g.getWidth() - textWidth, y;

        // A ray leaving through the top gets its label at the top. The label is moved left by
        // similar triangles to about where the ray crosses y 0. With a1 400, start y 300 and segY
        // -100, it moves left 100 pixels.
        if (segY < 0) {
            y = textHeight;

            int b1 = line.nearY1() - segY;
            // A floor of 1 keeps the division defined when the ray does not rise from the start.
            if (b1 < 1) {
                b1 = 1;
            }
            int b = Math.abs(segY);
            int a = a1 * b / b1;
            x -= a;
        } else if (segY + textHeight > g.getHeight()) {
            y = g.getHeight();

            int b1 = segY - line.nearY1();
            if (b1 < 1) {
                b1 = 1;
            }
            // This mirrors the top case: b is how far the ray ends below the canvas, and the label
            // shifts left in proportion.
            int b = segY - g.getHeight();
            int a = a1 * b / b1;
            x -= a;
        } else {
            y = segY;

            // A ray ending below the start's y gets its label moved down by one text height.
            if (y > line.getY1()) {
                y += textHeight;
            }
        }
        return new ChartRectangle(x, y, textWidth, textHeight);
    }
}
