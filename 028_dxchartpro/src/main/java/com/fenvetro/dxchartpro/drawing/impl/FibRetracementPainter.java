/*
 * Paints a two-point Fibonacci retracement drawing: a horizontal line per enabled segment level,
 * optional translucent bands between neighbouring levels, text labels, the point markers and the
 * diagonal line joining the two anchors. Both paint and paintHighlight convert the model's first
 * and second points to pixels, stop if any coordinate is invalid, and clip the horizontal span to
 * the canvas unless left or right expansion is enabled. They then turn each segment's coefficient
 * into a price and a pixel row through getSegmentLevel. setPoint writes edited coordinates into
 * the model's two points, and the public static helpers let the same level and text logic be
 * called with a bare model.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.BaseTwoPointsLineModel;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.FibRetracementModel;
import com.fenvetro.dxchartpro.drawing.HighlightModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FibRetracementPainter extends CommonDrawingPainter<FibRetracementModel, FibRetracementPainter> {
    /**
     * Used only in paint, where it is passed to CommonPainterUtils.drawMarkers to draw the model's
     * markers.
     */
    private final DrawingMarkerPainter markerPainter;

    public FibRetracementPainter(FibRetracementModel drawing, DrawingMarkerPainter markerPainter) {
        // The 2 matches the two point indices, 0 and 1, that setPoint accepts.
        super(drawing, 2);
        this.markerPainter = markerPainter;
    }

    @Override
    public void setPoint(int pointIndex, long time, double value) {
        // The superclass call runs before the index check, so an index outside 0..1 reaches
        // super.setPoint before the exception is thrown.
        super.setPoint(pointIndex, time, value);
        switch (pointIndex) {
            case 0:
                DrawingPoint firstPoint = model.getFirstPoint();
                firstPoint.setPrice(value);
                firstPoint.setTime(time);
                break;
            case 1:
                DrawingPoint secondPoint = model.getSecondPoint();
                secondPoint.setPrice(value);
                secondPoint.setTime(time);
                break;
            default:
                throw new IllegalStateException("Unexpected point index: " + pointIndex);
        }
    }

    @Override
    public int compareTo(FibRetracementPainter o) {
        // Orders painters by their first points, and only on a tie by their second points, using
        // the shared point comparator.
        int result = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getFirstPoint(), o.model.getFirstPoint());
        if (result == 0) {
            result = DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getSecondPoint(), o.model.getSecondPoint());
        }
        return result;
    }

    /**
     * paintHighlight depends on this sorted order, because it fills a band between each enabled
     * segment and the enabled segment before it in the list.
     */
    public static List<SegmentModel> getSegments(FibRetracementModel drawing) {
        return drawing.getSortedSegments();
    }

    @Override
    public void paint(ChartCanvas canvas, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider referencePriceProvider = drawingInfo.getReferencePriceProvider();

        DrawingPoint firstPoint = getModel().getFirstPoint();
        double x1 = ChartConverter.convertTimeToPixelsAsDouble(firstPoint, timeAxisConverter);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(firstPoint, priceAxisConverter, referencePriceProvider);
        DrawingPoint secondPoint = getModel().getSecondPoint();
        double x2 = ChartConverter.convertTimeToPixelsAsDouble(secondPoint, timeAxisConverter);
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(secondPoint, priceAxisConverter, referencePriceProvider);

        // If any of the four pixel coordinates is invalid, nothing at all is painted, including
        // markers and the main line.
        if (!ChartConverter.isValidDoubles(x1, y1, x2, y2)) {
            return;
        }

        // Left expansion starts the lines at the canvas edge, and right expansion ends them at the
        // canvas width; otherwise the anchors' x range is clipped to the canvas. Example: x1 =
        // -20, x2 = 300 and width 800 give minX = 0 and maxX = 300, or maxX = 800 when right
        // expansion is on.
        double minX = getModel().getLeftExpansion().isEnabled()
                ? 0
                : Math.max(Math.min(x1, x2), 0);
        double maxX = getModel().getRightExpansion().isEnabled()
                ? canvas.getWidth()
                : Math.min(Math.max(x1, x2), canvas.getWidth());

        List<SegmentModel> segments = getSegments(getModel());
        boolean logScaled = getModel().getLogScaled().isEnabled();

        // Keyed by pixel row, so drawText visits labels from top to bottom. Two segments that
        // round to the same row share one key, and only the later segment's label survives,
        // although both lines are still drawn.
        Map<Integer, SegmentModel> textMap = new TreeMap<>();
        for (SegmentModel segment : segments) {
            if (segment.isEnabled()) {
                int segmentLevel = getSegmentLevel(
                        firstPoint.getPrice(),
                        secondPoint.getPrice(),
                        segment,
                        priceAxisConverter,
                        referencePriceProvider,
                        logScaled);
                textMap.put(segmentLevel, segment);
                drawSegmentLine(canvas, segment, minX, segmentLevel, maxX, segmentLevel);
            }
        }

        // Draw order puts level lines first, then labels and markers, and the main diagonal line
        // last so it sits on top; a null activeColor makes each label use its segment's color.
        drawText(canvas, drawingInfo.getPriceFormatter(), minX, textMap, getModel(), null);
        CommonPainterUtils.drawMarkers(getModel(), canvas,
            timeAxisConverter,
            priceAxisConverter,
            referencePriceProvider,
            markerPainter);
        drawMainLine(canvas, getModel(), x1, y1, x2, y2);
    }

    @Override
    public void paintHighlight(ChartCanvas canvas, ChartData<?> data, DrawingInfo drawingInfo) {
        TimeAxisConverter timeAxisConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceAxisConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider referencePriceProvider = drawingInfo.getReferencePriceProvider();
        HighlightModel highlightModel = getModel().getBackground();
        // Bands are drawn only when the background highlight is enabled.
        if (!highlightModel.isEnabled()) {
            return;
        }

        DrawingPoint firstPoint = getModel().getFirstPoint();
        double x1 = ChartConverter.convertTimeToPixelsAsDouble(firstPoint, timeAxisConverter);
        double y1 = ChartConverter.convertPriceToPixelsAsDouble(firstPoint, priceAxisConverter, referencePriceProvider);
        DrawingPoint secondPoint = getModel().getSecondPoint();
        double x2 = ChartConverter.convertTimeToPixelsAsDouble(secondPoint, timeAxisConverter);
        double y2 = ChartConverter.convertPriceToPixelsAsDouble(secondPoint, priceAxisConverter, referencePriceProvider);

        if (!ChartConverter.isValidDoubles(x1, y1, x2, y2)) {
            return;
        }

        double minX = getModel().getLeftExpansion().isEnabled()
                ? 0
                : Math.max(Math.min(x1, x2), 0);
        double maxX = getModel().getRightExpansion().isEnabled()
                ? canvas.getWidth()
                : Math.min(Math.max(x1, x2), canvas.getWidth());

        List<SegmentModel> segments = getSegments(getModel());
        boolean logScaled = getModel().getLogScaled().isEnabled();

        // Holds the row of the previous enabled segment, so the first enabled segment fills
        // nothing and only sets the starting row.
        Integer previousLevel = null;
        for (SegmentModel segment : segments) {
            if (!segment.isEnabled()) {
                continue;
            }

            int segmentLevel = getSegmentLevel(
                firstPoint.getPrice(),
                secondPoint.getPrice(),
                segment,
                priceAxisConverter,
                referencePriceProvider,
                logScaled);

            if (previousLevel != null) {
                // The band takes the current segment's color at the highlight alpha. Example: rows
                // 100 and 160 fill a rectangle from y = 100 that is 60 pixels tall and |maxX -
                // minX| wide.
                canvas.setColor(segment.getColor(), highlightModel.getAlpha());
                canvas.fillRect(
                    ChartMath.roundToInt(minX),
                    ChartMath.roundToInt(Math.min(previousLevel, segmentLevel)),
                    ChartMath.roundToInt(Math.abs(minX - maxX)),
                    ChartMath.roundToInt(Math.abs(previousLevel - segmentLevel)));
            }
            previousLevel = segmentLevel;
        }
    }

    public static void drawText(
        ChartCanvas canvas,
        PriceFormatter priceFormatter,
        double minX,
        Map<Integer, SegmentModel> textMap,
        FibRetracementModel fibRetracementModel,
        ChartColor activeColor
    ) {
        boolean showCoefficients = fibRetracementModel.getShowCoefficients().isEnabled();
        boolean showPrices = fibRetracementModel.getShowPrices().isEnabled();
        // With neither coefficients nor prices enabled there is no text to draw; the percent flag
        // only changes how coefficients are formatted.
        if (!showCoefficients && !showPrices) {
            return;
        }

        boolean showPercent = fibRetracementModel.getShowPercent().isEnabled();
        boolean logScaled = fibRetracementModel.getLogScaled().isEnabled();

        Integer previousLevel = null;
        for (Map.Entry<Integer, SegmentModel> entry : textMap.entrySet()) {
            SegmentModel segment = entry.getValue();
            // The label price is recomputed from the anchor prices rather than taken from the
            // pixel row, so it is exact and unrounded.
            double value = getSegmentPriceLevel(
                    fibRetracementModel.getFirstPoint().getPrice(),
                    fibRetracementModel.getSecondPoint().getPrice(),
                    entry.getValue(),
                    logScaled);

            String text = getSegmentText(
                segment.getValue(),
                priceFormatter,
                showCoefficients,
                showPercent,
                showPrices,
                value);

            int textHeight = (int) Math.round(canvas.getStringsHeight(text));

            // A label is skipped when the gap to the previous row is not larger than its text
            // height. previousLevel advances even past skipped labels. Example: with 12-pixel
            // text, rows 100, 108 and 120 draw only the first label, because 8 < 12 and 12 is not
            // < 12.
            if (previousLevel == null || textHeight < Math.abs(previousLevel - entry.getKey())) {
                canvas.setColor(activeColor != null ? activeColor : segment.getColor());
                canvas.drawString(text, ChartMath.roundToInt(minX), entry.getKey());
            }

            previousLevel = entry.getKey();
        }
    }

    private static double getSegmentPriceLevel(
            double price1,
            double price2,
            SegmentModel segmentModel,
            boolean logScaled
    ) {
        // Linear mode gives price2 at coefficient 0 and price1 at coefficient 1. Example: price1 =
        // 200, price2 = 100 and coefficient 0.618 give 161.8 linearly and 100 × 2^0.618 ≈ 153.5 in
        // log mode.
        price2 = (price2 == 0.0) ? 0.001 : price2; // It's necessary to avoid divide by zero
        return logScaled
                ? Math.pow(price1 / price2, segmentModel.getValue()) * price2
                : price2 + segmentModel.getValue() * (price1 - price2);
    }

    public static int getSegmentLevel(
            double price1,
            double price2,
            SegmentModel segmentModel,
            PriceAxisConverter priceAxisConverter,
            ReferencePriceProvider referencePriceProvider,
            boolean logScaled
    ) {
        double priceLevel = getSegmentPriceLevel(price1, price2, segmentModel, logScaled);
        // Converts the level price with the same converter and reference provider used for the
        // anchors, then rounds it to the nearest whole pixel row, which becomes the key in
        // drawText's map.
        return (int) Math.round(ChartConverter.convertPriceToPixelsAsDouble(priceLevel, priceAxisConverter,
                referencePriceProvider));
    }

    private static void drawMainLine(
        ChartCanvas canvas, BaseTwoPointsLineModel lineModel, double x1, double y1, double x2, double y2) {
        // The diagonal line uses the model's own line style and color, not any segment's.
        drawLine(canvas, lineModel.getLineStyle(), lineModel.getColor(), x1, y1, x2, y2);
    }

    private static void drawSegmentLine(
        ChartCanvas canvas, SegmentModel segmentModel, double x1, double y1, double x2, double y2) {
        drawLine(canvas, segmentModel.getLineStyle(), segmentModel.getColor(), x1, y1, x2, y2);
    }

    public static void drawLine(
        ChartCanvas canvas, LineStyle lineStyle, ChartColor chartColor, double x1, double y1, double x2, double y2
    ) {
        canvas.setColor(chartColor);
        // Sets both the stroke pattern and the width from the line style before drawing; the
        // double coordinates are rounded to whole pixels.
        canvas.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        canvas.drawLine(ChartMath.roundToInt(x1), ChartMath.roundToInt(y1), ChartMath.roundToInt(x2),
                ChartMath.roundToInt(y2));
    }

    private static String getSegmentText(
        double segValue,
        PriceFormatter priceFormatter,
        boolean isShowCoefficients,
        boolean isShowPercent,
        boolean isShowPrices,
        double price) {
        StringBuilder result = new StringBuilder();
        if (isShowCoefficients) {
            if (isShowPercent) {
                // Percent mode turns 0.618 into "61.8%", and plain mode into "0.618".
                // String.format uses the default locale, so the decimal separator can vary.
                result.append(String.format("%3.1f%%", segValue * 100));
            } else {
                result.append(String.format("%5.3f", segValue));
            }
        }
        if (isShowPrices) {
            // A space is added only when a coefficient precedes the price, giving text such as
            // "61.8% (161.8)" or just "(161.8)".
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append('(').append(priceFormatter.format(price)).append(')');
        }
        return result.toString();
    }

    @Override
    public String getDescription(boolean detailed, PriceFormatter priceFormatter, String dateTimePattern) {
        // The short form is only the localized drawing name. The detailed form formats both anchor
        // times with the given pattern and inserts them, first point first, into the localized
        // message.
        if (!detailed) {
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_RETRACEMENT);
        }
        String time1 = new SimpleDateFormat(dateTimePattern).format(new Date(model.getFirstPoint().getTime()));
        String time2 = new SimpleDateFormat(dateTimePattern).format(new Date(model.getSecondPoint().getTime()));
        return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_RETRACEMENT_OVER, new Object[]{time1, time2});
    }
}
