/*
 * Draws a Fibonacci retracement between two chart points: each enabled segment coefficient becomes
 * a price between the two point prices, then a pixel row, where a horizontal line and an optional
 * label go. paint draws the lines, then the labels, then the markers, then the diagonal between
 * the points. paintHighlight fills bands between consecutive levels. Both methods compute the same
 * left and right bounds and take their rows from getSegmentLevel, so a change there moves lines,
 * bands and labels together. The labels read a TreeMap from row to segment that paint fills during
 * its line loop.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.FibRetracementModel;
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
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FibRetracementPainter extends BaseTwoPointsDrawingPainter<FibRetracementModel, FibRetracementPainter> {
    /**
     * Used only by CommonPainterUtils.drawMarkers near the end of paint.
     */
    private final DrawingMarkerPainter markerPainter;

    public FibRetracementPainter(final FibRetracementModel model, final DrawingMarkerPainter markerPainter) {
        super(model, 2);
        this.markerPainter = markerPainter;
    }

    /**
     * Both painting paths take their level order from here, and paintHighlight pairs neighbouring
     * entries in this order into bands.
     */
    public static List<SegmentModel> getSegments(final FibRetracementModel model) {
        return model.getSortedSegments();
    }

    @Override
    public void paint(final ChartCanvas g, final ChartData<?> data, final DrawingInfo drawingInfo) {
        final TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        final PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        final ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();

        final DrawingPoint point1 = getModel().getFirstPoint();
        final double x1 = ChartConverter.convertTimeToPixelsAsDouble(point1, timeConverter);
        final double y1 = ChartConverter.convertPriceToPixelsAsDouble(point1, priceConverter, priceProvider);

        final DrawingPoint point2 = getModel().getSecondPoint();
        final double x2 = ChartConverter.convertTimeToPixelsAsDouble(point2, timeConverter);
        final double y2 = ChartConverter.convertPriceToPixelsAsDouble(point2, priceConverter, priceProvider);
        // If any of the four pixel coordinates fails this check, nothing at all is drawn.
        if (!ChartConverter.isValidDoubles(x1, y1, x2, y2)) return;

        int width = g.getWidth();
        // Without expansion the lines span only the two points' x range, clipped to the canvas; an
        // expansion pins that side to the canvas edge. Example: x1=300, x2=-50, width 800 gives
        // leftX 0, rightX 300.
        double leftX = getModel().getLeftExpansion().isEnabled() ? 0. : Math.max(Math.min(x1, x2), 0.);
        double rightX = getModel().getRightExpansion().isEnabled() ? width : Math.min(Math.max(x1, x2), width);

        final List<SegmentModel> segments = getSegments(getModel());
        final boolean isLogScaled = getModel().getLogScaled().isEnabled();
        // Two segments that round to the same row leave only the later one in the map, so only its
        // label can show, though both lines are drawn.
        final Map<Integer, SegmentModel> textCache = new TreeMap<>();
        for (SegmentModel segment : segments) {
            if (!segment.isEnabled()) continue;
            final int y = getSegmentLevel(point1.getPrice(), point2.getPrice(), segment, priceConverter, priceProvider, isLogScaled);
            textCache.put(y, segment);
            drawSegmentLine(g, segment, leftX, y, rightX, y);
        }

        // Labels are anchored at leftX, so they are drawn only when that anchor lies on the canvas
        // and the lines have positive width.
        if (leftX >= 0 && leftX <= width && rightX > leftX) {
            drawText(g, drawingInfo.getPriceFormatter(), leftX, textCache, getModel(), null);
        }

        CommonPainterUtils.drawMarkers(getModel(), g, timeConverter, priceConverter, priceProvider, markerPainter);

        // Drawn last so the diagonal sits over segment lines and markers.
        drawMainLine(g, getModel(), x1, y1, x2, y2);
    }

    @Override
    public void paintHighlight(final ChartCanvas g, final ChartData<?> data, final DrawingInfo drawingInfo) {
        final TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        final PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        final ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();

        final HighlightModel background = getModel().getBackground();
        if (!background.isEnabled())
            return;

        final DrawingPoint point1 = getModel().getFirstPoint();
        final double x1 = ChartConverter.convertTimeToPixelsAsDouble(point1, timeConverter);
        final double y1 = ChartConverter.convertPriceToPixelsAsDouble(point1, priceConverter, priceProvider);

        final DrawingPoint point2 = getModel().getSecondPoint();
        final double x2 = ChartConverter.convertTimeToPixelsAsDouble(point2, timeConverter);
        final double y2 = ChartConverter.convertPriceToPixelsAsDouble(point2, priceConverter, priceProvider);
        if (!ChartConverter.isValidDoubles(x1, y1, x2, y2)) return;

        int width = g.getWidth();
        double leftX = getModel().getLeftExpansion().isEnabled() ? 0. : Math.max(Math.min(x1, x2), 0.);
        double rightX = getModel().getRightExpansion().isEnabled() ? width : Math.min(Math.max(x1, x2), width);

        final List<SegmentModel> segments = getSegments(getModel());
        final boolean isLogScaled = getModel().getLogScaled().isEnabled();
        // The first enabled level opens no band; each later one closes a band with the level
        // before it.
        Integer prevY = null;
        for (SegmentModel segment : segments) {
            if (!segment.isEnabled()) continue;
            final int y = getSegmentLevel(point1.getPrice(), point2.getPrice(), segment, priceConverter, priceProvider, isLogScaled);
            // The band takes this segment's color at the background alpha. prevY still advances
            // when the width is not positive, so bands stay paired with neighbouring levels.
            if (prevY != null && rightX > leftX) {
                g.setColor(segment.getColor(), background.getAlpha());
                g.fillRect(ChartMath.roundToInt(leftX),
                        ChartMath.roundToInt(Math.min(prevY, y)),
                        ChartMath.roundToInt(rightX - leftX),
                        ChartMath.roundToInt(Math.abs(prevY - y)));
            }
            prevY = y;
        }
    }


    /**
     * Prices in the text are recomputed from the model's two point prices, not read back from the
     * rows; activeColor, when not null, overrides every segment color.
     */
    public static void drawText(final ChartCanvas g, final PriceFormatter priceFormatter, final double leftX,
                                final Map<Integer, SegmentModel> textCache, final FibRetracementModel model, ChartColor activeColor) {
        final boolean isShowCoefficients = model.getShowCoefficients().isEnabled();
        final boolean isShowPrices = model.getShowPrices().isEnabled();

        if (!isShowCoefficients && !isShowPrices)
            return;

        final boolean isShowPercent = model.getShowPercent().isEnabled();
        final boolean logScaled = model.getLogScaled().isEnabled();
        Integer prev = null;

        for (Map.Entry<Integer, SegmentModel> entry : textCache.entrySet()) {
            final SegmentModel segment = entry.getValue();
            final double price = getSegmentPriceLevel(model.getFirstPoint().getPrice(), model.getSecondPoint().getPrice(), entry.getValue(), logScaled);
            final String text = getSegmentText(segment.getValue(), priceFormatter, isShowCoefficients, isShowPercent,
                    isShowPrices, price);
            final int height = (int) Math.round(g.getStringsHeight(text));
            // A label is skipped when its text height does not fit the gap to the previous row.
            // prev advances even for skipped labels, so the gap is to the neighbouring level, not
            // to the last drawn label. Example: rows 100 and 110 with 12 px text height skip the
            // second label.
            if (prev == null || height < Math.abs(prev - entry.getKey())) {
                g.setColor(activeColor == null ? segment.getColor() : activeColor);
                g.drawString(text, ChartMath.roundToInt(leftX), entry.getKey());
            }
            prev = entry.getKey();
        }
    }

    /**
     * Coefficient 0 gives price2 and 1 gives price1. Linear: 110 and 100 with v=0.618 give 106.18;
     * log: (110/100)^0.618 * 100, about 106.07. A zero price2 becomes 0.001 so the log ratio never
     * divides by zero.
     */
    private static double getSegmentPriceLevel(final double price1, double price2, final SegmentModel segment, final boolean isLogScaled) {
        price2 = price2 == 0 ? 0.001 : price2;
        return isLogScaled ?
                Math.pow(price1 / price2, segment.getValue()) * price2 :
                price2 + segment.getValue() * (price1 - price2);
    }

    public static int getSegmentLevel(final double price1, final double price2, final SegmentModel segment,
                                      final PriceAxisConverter priceAxisConverter, final ReferencePriceProvider referencePriceProvider,
                                      final boolean isLogScaled) {
        final double priceLevel = getSegmentPriceLevel(price1, price2, segment, isLogScaled);
        // Rounded to a whole pixel so the row can key the label map.
        return (int) Math.round(ChartConverter.convertPriceToPixelsAsDouble(priceLevel, priceAxisConverter, referencePriceProvider));
    }

    private static void drawMainLine(final ChartCanvas g, final BaseTwoPointsLineModel model, final double x1,
                                     final double y1, final double x2, final double y2) {
        drawLine(g, model.getLineStyle(), model.getColor(), x1, y1, x2, y2);
    }

    private static void drawSegmentLine(final ChartCanvas g, final SegmentModel model, final double x1, final double y1,
                                        final double x2, final double y2) {
        drawLine(g, model.getLineStyle(), model.getColor(), x1, y1, x2, y2);
    }

    public static void drawLine(final ChartCanvas g, final LineStyle lineStyle, final ChartColor chartColor, final double x1, final double y1,
                                final double x2, final double y2) {
        g.setColor(chartColor);
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.drawLine(ChartMath.roundToInt(x1), ChartMath.roundToInt(y1), ChartMath.roundToInt(x2), ChartMath.roundToInt(y2));
    }

    private static String getSegmentText(final double segValue, final PriceFormatter priceFormatter, final boolean isShowCoefficients, final boolean isShowPercent,
                                         final boolean isShowPrices, final double price) {
        StringBuilder result = new StringBuilder();
        if (isShowCoefficients) {
            if (isShowPercent) {
                // Percent mode scales by 100 with one decimal, so 0.618 gives 61.8%; otherwise
                // 0.618 stays 0.618. String.format follows the default locale for the decimal
                // separator.
                result.append(String.format("%3.1f%%", segValue * 100)); //NON-NLS
            } else {
                result.append(String.format("%5.3f", segValue)); //NON-NLS
            }
        }
        if (isShowPrices) {
            // The space appears only after a coefficient, giving 61.8% (price) or just (price).
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append('(').append(priceFormatter.format(price)).append(')');
        }
        return result.toString();
    }

    @Override
    public String getDescription(final boolean fullName, final PriceFormatter priceFormatter, final String dateTimePattern) {
        return getDescription(DrawingPaintersMessageBundle.FIBONACCI_RETRACEMENT,
                DrawingPaintersMessageBundle.FIBONACCI_RETRACEMENT_OVER, fullName, dateTimePattern);
    }

}
