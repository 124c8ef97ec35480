/*
 * Paints a three-point Fibonacci extension. Nothing of its own is drawn unless the base paint
 * succeeds and the third point is valid. It then adds a line from the second to the third point,
 * and horizontal levels projected from the third point's price. Each level's price is the third
 * price shifted by a coefficient times the first-to-second price move, or scaled by their price
 * ratio when log scaling is on. That price is converted to a pixel y. getLinesParameters fixes the
 * horizontal span the levels occupy, starting at the third point's x, and the overridden hooks
 * supply each level's line, fill and labels.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.ChartLine;
import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.FibExtensionsModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.settings.LabelPosition;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartConverter;
import com.fenvetro.dxchartpro.utils.ChartMath;
import com.dxfeed.event.candle.CandleType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FibExtensionsPainter extends BaseFibExtensionsPainter<FibExtensionsModel, FibExtensionsPainter> {

    public FibExtensionsPainter(FibExtensionsModel model) {
        super(model, 3);
    }

    @Override
    public void setPoint(int index, long time, double price) {
        // Index 2 is the third point, which this painter owns. It is written straight to the
        // model, and lower indices go to the base implementation.
        if (index == 2) {
            DrawingPoint thirdPoint = model.getThirdPoint();
            thirdPoint.setPrice(price);
            thirdPoint.setTime(time);
        } else {
            super.setPoint(index, time, price);
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // This overload paints as inactive and takes the candle type from the chart's time frame
        // aggregation.
        paint(g, drawingInfo, false, data.getChartConfiguration().getTimeFrame().getAggregation().getType());
    }

    @Override
    public boolean paint(ChartCanvas g, DrawingInfo drawingInfo, boolean isActive, CandleType candleType) {

        // Returning false tells the caller nothing was drawn, either because the base drawing
        // failed or because the third point is not yet valid.
        if (!super.paint(g, drawingInfo, isActive, candleType) || !model.getThirdPoint().isValid()) {
            return false;
        }

        TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
        PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
        ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();
        // The active colour is not used while the settings dialog is open, so the line keeps its
        // configured colour there.
        boolean active = isActive && !drawingInfo.isSettingsOpened();
        ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();

        LineStyle lineStyle = model.getExtensionLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());

        g.setColor(active ? activeColor : model.getExtensionLineColor());
        // full trend line
        ChartLine fullTrendLine = CommonPainterUtils.getLine(model.getSecondPoint(), model.getThirdPoint(),
                timeConverter, priceConverter, priceProvider, 0);
        drawLine(g, fullTrendLine);

        drawSegments(g, timeConverter, priceConverter, priceProvider, isActive, candleType);
        return true;
    }

    @Override
    protected void fillArea(ChartCanvas g, LineParameters lineParams, double previousLevel, double level) {
        // Math.min and Math.abs make the fill independent of level order. With previousLevel 200
        // and level 150, the rectangle starts at y 150 and is 50 pixels high.
        g.fillRect(ChartMath.roundToInt(lineParams.getSegmentStart()),
                ChartMath.roundToInt(Math.min(previousLevel, level)),
                ChartMath.roundToInt(Math.abs(lineParams.getSegmentEnd() - lineParams.getSegmentStart())),
                ChartMath.roundToInt(Math.abs(previousLevel - level)));
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        // The short form is just the tool name, and the full form adds the three point prices in
        // point order.
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_EXTENSIONS);
        }

        String price1 = priceFormatter.format(model.getFirstPoint().getPrice());
        String price2 = priceFormatter.format(model.getSecondPoint().getPrice());
        String price3 = priceFormatter.format(model.getThirdPoint().getPrice());
        return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_EXTENSIONS_FROM, price1, price2, price3);
    }

    @Override
    public int compareTo(@NotNull FibExtensionsPainter other) {
        int compare = super.compareTo(other);
        // Ties left by the base comparison are broken by the third point, so two drawings
        // differing only there do not compare equal.
        return compare == 0 ? POINT_COMPARATOR.compare(model.getThirdPoint(), other.model.getThirdPoint()) : compare;
    }

    @Override
    public List<ChartLine> getLines(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
                                    ReferencePriceProvider priceProvider) {
        // The list from the base is extended in place with the second-to-third line, which is the
        // same line paint draws.
        List<ChartLine> lines = super.getLines(timeConverter, priceConverter, priceProvider);
        lines.add(CommonPainterUtils.getLine(model.getSecondPoint(), model.getThirdPoint(), timeConverter,
                priceConverter, priceProvider, 0));
        return lines;
    }

    @Override
    protected ChartLine getLineForSegment(LineParameters params,
                                          double coeff,
                                          TimeAxisConverter timeConverter,
                                          PriceAxisConverter priceConverter,
                                          ReferencePriceProvider priceProvider) {
        double level = getLevelForLine(params, coeff, timeConverter, priceConverter, priceProvider);
        // A level at pixel y 0 or less yields no line, so such levels produce no horizontal line.
        return level > 0 ? new ChartLine(params.getSegmentStart(), level, params.getSegmentEnd(), level) : null;
    }

    @Override
    public double getLevelForLine(LineParameters params,
                                  double coeff,
                                  TimeAxisConverter unused,
                                  PriceAxisConverter priceConverter,
                                  ReferencePriceProvider priceProvider) {
        return ChartConverter.convertPriceToPixelsAsDouble(getLevelForLineInternal(coeff), priceConverter, priceProvider);
    }

    private double getLevelForLineInternal(double coeff) {
        double price1 = model.getFirstPoint().getPrice();
        double price2 = model.getSecondPoint().getPrice();
        double price3 = model.getThirdPoint().getPrice();
        // A zero first price is replaced before both formulas, which keeps the ratio in log mode
        // from dividing by zero. The replacement also slightly changes the linear result.
        price1 = price1 == 0 ? MIN_PRICE_FOR_LOGARITHMIC_CALC : price1;
        // With prices 100, 120 and 110 and coeff 1.618, linear mode gives 110 + 1.618 * 20 =
        // 142.36. Log mode gives 110 * 1.2^1.618, about 147.7.
        return model.getLogScaled().isEnabled()
                ? Math.pow(price2 / price1, coeff) * price3
                : price3 + coeff * (price2 - price1);
    }

    @Override
    protected void addLabelsForLevel(ChartCanvas g, double coeff, double level, String dataValue, LineParameters params) {
        String leftLabelText = getLabelText(coeff, dataValue, LabelPosition.LEFT);
        double leftLabelWidth = g.getStringsWidth(leftLabelText);
        String rightLabelText = getLabelText(coeff, dataValue, LabelPosition.RIGHT);
        double rightLabelWidth = g.getStringsWidth(rightLabelText);
        final double leftEdgeX = 0;
        final double rightEdgeX = g.getWidth();
        final double textY = level - 5;
        double segmentStart = params.getSegmentStart();
        double segmentEnd = params.getSegmentEnd();
        // leftX and rightX are the part of the segment visible on the canvas, so a segment running
        // past either edge only counts its on-screen width.
        double leftX = Math.max(Math.min(segmentEnd, segmentStart), leftEdgeX);
        double rightX = Math.min(Math.max(segmentEnd, segmentStart), rightEdgeX);
        double segmentWidth = rightX - leftX;
        // Both labels fit inside the segment only if it is wide enough for both texts plus a 30
        // pixel gap. For widths 40 and 50, that needs 120 visible pixels.
        double bothLabelsWidth = leftLabelWidth + 30 + rightLabelWidth;

        // The segment must have a nonzero end, run left to right and be at least partly on screen,
        // or no labels are drawn for this level.
        if (segmentEnd == 0 || segmentStart >= segmentEnd || segmentWidth <= 0) {
            return;
        }

        // When the labels do not fit, two independent checks follow, each needing at least 6
        // pixels to the canvas edge. If neither holds, the level gets no labels.
        if (segmentWidth >= bothLabelsWidth) {
            final double rightLabelTextX = rightX - rightLabelWidth - LABELS_HORIZONTAL_OFFSET;
            final double leftLabelTextX = leftX + LABELS_HORIZONTAL_OFFSET;
            drawLabels(g, leftLabelText, rightLabelText, leftLabelTextX, rightLabelTextX, textY);
        } else {
            // We should draw one or both labels out of the segment bounds.
            // If the segment end is too close to the left edge, place both labels leftwards from the segment's right end
            if (segmentEnd - leftEdgeX < bothLabelsWidth && (segmentEnd - leftEdgeX) >= 6) {
                // The right label ends LABELS_HORIZONTAL_OFFSET before the visible right end, and
                // the left label sits 20 pixels further left of it. Both may then extend left
                // beyond the segment.
                final double rightLabelTextX = rightX - rightLabelWidth - LABELS_HORIZONTAL_OFFSET;
                final double leftLabelTextX = rightLabelTextX - 20 - leftLabelWidth;
                drawLabels(g, leftLabelText, rightLabelText, leftLabelTextX, rightLabelTextX, textY);
            }
            // If the segment start is too close to the right edge, place both labels rightwards from the segment's left end
            if (rightEdgeX - segmentStart < bothLabelsWidth && (rightEdgeX - segmentStart) >= 6) {
                // The left label starts at the visible left end, and the right label follows it
                // after a 20 pixel gap. Both may then extend right beyond the segment.
                final double rightLabelTextX = leftX + leftLabelWidth + LABELS_HORIZONTAL_OFFSET + 20;
                final double leftLabelTextX = leftX + LABELS_HORIZONTAL_OFFSET;
                drawLabels(g, leftLabelText, rightLabelText, leftLabelTextX, rightLabelTextX, textY);
            }
        }
    }

    /**
     * An empty text skips its label, and the coordinates are truncated to int rather than rounded.
     */
    private static void drawLabels(ChartCanvas g, String leftLabelText, String rightLabelText, double leftLabelX, double rightLabelX,
                                   double labelsY) {
        if (!leftLabelText.isEmpty()) {
            g.drawString(leftLabelText, (int) leftLabelX, (int) labelsY);
        }
        if (!rightLabelText.isEmpty()) {
            g.drawString(rightLabelText, (int) rightLabelX, (int) labelsY);
        }
    }

    @Override
    public LineParameters getLinesParameters(int canvasWidth, int canvasHeight, TimeAxisConverter timeConverter,
                                             PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        LineParameters result = new LineParameters();
        double expansionLineStartX = timeConverter.convertTimeToPixelsAsDouble(model.getSecondPoint().getTime());
        double curvesStartX = timeConverter.convertTimeToPixelsAsDouble(model.getThirdPoint().getTime());
        double trendLineStartY = ChartConverter.convertPriceToPixelsAsDouble(model.getFirstPoint().getPrice(),
                priceConverter, priceProvider);
        double expansionLineStartY = ChartConverter.convertPriceToPixelsAsDouble(model.getSecondPoint().getPrice(),
                priceConverter, priceProvider);
        double expansionLineEndY = ChartConverter.convertPriceToPixelsAsDouble(model.getThirdPoint().getPrice(),
                priceConverter, priceProvider);
        // segmentLength is the on-screen distance from the second to the third point. It becomes
        // the level length when start extension is off.
        double segmentLength = Math.hypot(curvesStartX - expansionLineStartX, expansionLineEndY - expansionLineStartY);
        // Levels extend rightward when the second point is later than the first, and leftward
        // otherwise, including equal times.
        boolean isRightLinesDirection = model.getSecondPoint().getTime() > model.getFirstPoint().getTime();
        double curvesEndX;
        // For curvesStartX 300, segmentLength 100 and width 800, the end is 400 going right or 200
        // going left. Either end is clamped to the canvas, and with start extension on the levels
        // reach the canvas edge.
        if (isRightLinesDirection) {
            curvesEndX = model.isStartExtension()
                    ? canvasWidth
                    : Math.min(curvesStartX + segmentLength, canvasWidth);
        } else {
            curvesEndX = model.isStartExtension()
                    ? 0.
                    : Math.max(curvesStartX - segmentLength, 0.);
        }

        result.setSegmentStartEdge(0.);
        result.setSegmentEndEdge(canvasWidth);
        result.setLevelStartEdge(0.);
        result.setLevelEndEdge(canvasHeight);
        // The segment is stored as min/max so that later checks such as segmentStart >= segmentEnd
        // see it in left-to-right order whatever the direction.
        result.setSegmentStart(Math.min(curvesStartX, curvesEndX));
        result.setSegmentEnd(Math.max(curvesStartX, curvesEndX));
        // The base value is the third point's pixel y, and the trend difference is the pixel rise
        // from the first to the second point.
        result.setBaseValue(expansionLineEndY);
        result.setTrendDiff(expansionLineStartY - trendLineStartY);
        return result;
    }

    @Override
    protected String getDataString(double level, double coeff, TimeAxisConverter timeAxisConverter,
                                   PriceAxisConverter priceAxisConverter, CandleType candleType) {
        // The level's pixel y is converted back to a price and formatted with the price axis
        // formatter.
        double price = ChartConverter.convertPixelsToPrice(level, priceAxisConverter, priceAxisConverter);
        return priceAxisConverter.getPriceFormatter().format(price);
    }

    @Override
    protected void updateLineParameters(LineParameters params, ChartCanvas g) {
        // The level end edge is pushed below the canvas by one font height plus 5 pixels, so
        // levels just off the bottom can still be handled with their labels.
        params.setLevelEndEdge(g.getHeight() + g.getFontMetrics().getHeight() + 5);
    }
}
