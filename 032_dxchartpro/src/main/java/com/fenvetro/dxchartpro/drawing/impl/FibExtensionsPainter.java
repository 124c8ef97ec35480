/*
 * Draws a three-point Fibonacci extension. The levels are projected from the first-to-second price
 * move and anchored at the third point, and an extension line joins the second and third points.
 * setPoint writes the third point into the model, and getLinesParameters turns the three points
 * into pixel geometry held in one LineParameters object. getLevelForLine, getLineForSegment,
 * fillArea and addLabelsForLevel then work from that object for each coefficient. paint adds
 * nothing and returns false unless the base painter succeeds and the third point is valid.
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
import com.fenvetro.dxchartpro.utils.ChartMath;
import com.dxfeed.event.candle.CandleType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Node which painting Fibonacci extensions.
 */
public class FibExtensionsPainter extends BaseFibExtensionsPainter<FibExtensionsModel, FibExtensionsPainter> {
    /**
     * The base painter is told to expect three points; the third is held by the model and read
     * through getThirdPoint everywhere below.
     */
    public FibExtensionsPainter(FibExtensionsModel model) {
        super(model, 3);
    }

    @Override
    public void setPoint(int index, long time, double price) {
        super.setPoint(index, time, price);
        // Index 2 is the third point. Its time and price are copied straight into the model's
        // DrawingPoint, so paint's validity check and getLinesParameters see the new anchor.
        if (index == 2) {
            DrawingPoint thirdPoint = model.getThirdPoint();
            thirdPoint.setPrice(price);
            thirdPoint.setTime(time);
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> data, DrawingInfo drawingInfo) {
        // Non-interactive path: it paints as inactive and takes the candle type from the
        // aggregation of the chart's timeframe.
        paint(g, drawingInfo, false, data.getChartConfiguration().getTimeFrame().getAggregation().getType());
    }

    @Override
    public boolean paint(ChartCanvas g, DrawingInfo drawingInfo, boolean isActive, CandleType candleType) {
        // Both conditions must hold. If the base painter declines or the third point is not yet
        // valid, nothing more is drawn and false is returned.
        if (super.paint(g, drawingInfo, isActive, candleType)) {
            if (model.getThirdPoint().isValid()) {
                TimeAxisConverter timeConverter = drawingInfo.getTimeAxisConverter();
                PriceAxisConverter priceConverter = drawingInfo.getPriceAxisConverter();
                ReferencePriceProvider priceProvider = drawingInfo.getReferencePriceProvider();
                // The theme's highlight colour is used only while the drawing is active and its
                // settings are closed; otherwise the model's extension line colour applies.
                boolean active = isActive && !drawingInfo.isSettingsOpened();
                ChartColor activeColor = ThemeLoader.getCurrentTheme().getActiveDrawingColor();

                LineStyle lineStyle = model.getExtensionLineStyle();
                // Stroke and colour are canvas state, so they must be set before drawLine uses
                // them.
                g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
                g.setColor(active ? activeColor : model.getExtensionLineColor());
                // The extension line runs from the second to the third point; getLines appends the
                // same line with the same offset of 0.
                drawLine(g, CommonPainterUtils.getLine(model.getSecondPoint(), model.getThirdPoint(),
                        timeConverter, priceConverter, priceProvider, 0));

                // The model's curve multipliers are the coefficients handed to the base drawing of
                // the levels.
                drawSegments(g, timeConverter, priceConverter, isActive, candleType, model.getCurveMultipliers());

                return true;
            }
        }

        return false;
    }

    @Override
    protected void fillArea(ChartCanvas g, LineParameters lineParams, double previous, double newPrice) {
        // Fills the band between two level y values across the horizontal segment. min gives the
        // top edge and abs the height, so the order of previous and newPrice does not matter.
        // Example: previous 120, newPrice 180 and segment 50..250 give rect (50, 120, 200, 60).
        g.fillRect(ChartMath.roundToInt(lineParams.getSegmentStart()), ChartMath.roundToInt(Math.min(previous, newPrice)),
                ChartMath.roundToInt(Math.abs(lineParams.getSegmentEnd() - lineParams.getSegmentStart())),
                ChartMath.roundToInt(Math.abs(previous - newPrice)));
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimeFormat) {
        // The short form is just the localized tool name; the full form fills the message with the
        // three anchor prices in point order.
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_EXTENSIONS);
        }
        String startPriceText = priceFormatter.format(model.getFirstPoint().getPrice());
        String finishPriceText = priceFormatter.format(model.getSecondPoint().getPrice());
        String davePriceText = priceFormatter.format(model.getThirdPoint().getPrice());

        Object[] args = new Object[] { startPriceText, finishPriceText, davePriceText };
        return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_EXTENSIONS_FROM, args);
    }

    @Override
    public int compareTo(@NotNull FibExtensionsPainter that) {
        // Ties in the base comparison are broken by the third point, so two drawings that differ
        // only there do not compare equal.
        int res = super.compareTo(that);
        if (res == 0) {
            res = DrawingPaintersFactory.POINT_COMPARATOR.compare(
                    model.getThirdPoint(), that.model.getThirdPoint());
        }
        return res;
    }

    @Override
    public List<ChartLine> getLines(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
            ReferencePriceProvider priceProvider) {
        // The list returned by the base is appended to in place, so it has to be mutable.
        List<ChartLine> lines = super.getLines(timeConverter, priceConverter, priceProvider);
        lines.add(CommonPainterUtils.getLine(model.getSecondPoint(), model.getThirdPoint(),
                timeConverter, priceConverter, priceProvider, 0));
        return lines;
    }

    /**
     * Horizontal line across the segment at the level of the coefficient, or null if the level is not above zero.
     */
    @Override
    protected ChartLine getLineForSegment(LineParameters lineParams, double coefficient, TimeAxisConverter converter) {
        double level = getLevelForLine(lineParams, coefficient, converter);
        return level > 0 ? new ChartLine(lineParams.getSegmentStart(), level, lineParams.getSegmentEnd(), level) : null;
    }

    @Override
    public double getLevelForLine(LineParameters lineParams, double coefficient, TimeAxisConverter converter) {
        // The level is a y pixel: the third point's y plus the coefficient times the
        // first-to-second y change. Example: first y 400, second y 200 and third y 300 give
        // trendDiff -200, so coefficient 0.618 yields 300 - 123.6 = 176.4.
        return lineParams.getBaseValue() + coefficient * lineParams.getTrendDiff();
    }

    @Override
    protected void addLabelsForLevel(ChartCanvas g, double coefficient, double yForLine,
            String dataString, LineParameters lineParams) {
        String leftLabelText = getLabelText(coefficient, dataString, LabelPosition.LEFT);
        double leftTextSize = g.getStringsWidth(leftLabelText);

        String rightLabelText = getLabelText(coefficient, dataString, LabelPosition.RIGHT);
        double rightTextSize = g.getStringsWidth(rightLabelText);

        // Labels sit 5 px above the line and 5 px in from the segment ends, limited to the canvas
        // width. When both labels exist, a 20 px gap is kept between them.
        double labelPadding = 5;
        double segmentStart = 0;
        double segmentEnd = g.getWidth();

        double textLeft = Math.max(Math.min(lineParams.getSegmentEnd(), lineParams.getSegmentStart()), segmentStart);
        double textRight = Math.min(Math.max(lineParams.getSegmentEnd(), lineParams.getSegmentStart()), segmentEnd);
        double textYFromTop = yForLine - labelPadding;

        if (!leftLabelText.isEmpty()) {
            double rightLabelsOffset = rightTextSize == 0 ? 0 : rightTextSize + 20;
            // The left label starts just inside the segment, moves left if needed so it ends
            // before the right label plus gap, and stays at least 5 px from the canvas left.
            // Example: segment 100..400, left width 30 and right width 40 give min(105,
            // 400-30-60-5=305) = 105.
            double textXFromLeft = Math.max(Math.min(
                    textLeft + labelPadding, textRight - leftTextSize - rightLabelsOffset - labelPadding),
                    segmentStart + labelPadding);
            g.drawString(leftLabelText, (int)textXFromLeft, (int)textYFromTop);
        }
        if (!rightLabelText.isEmpty()) {
            double leftLabelsOffset = leftTextSize == 0 ? 0 : leftTextSize + 20;
            // The right label ends 5 px inside the segment, stays right of the left label plus
            // gap, and ends at least 5 px before the canvas right. With the numbers above and
            // width 800: max(355, 155) = 355, then min(355, 755) = 355.
            double textXFromRight = Math.min(Math.max(
                    textRight - rightTextSize - labelPadding, textLeft + leftLabelsOffset + labelPadding),
                    segmentEnd - labelPadding - rightTextSize);
            g.drawString(rightLabelText, (int)textXFromRight, (int)textYFromTop);
        }
    }

    @Override
    public LineParameters getLinesParameters(int width, int height, TimeAxisConverter timeConverter, PriceAxisConverter priceConverter) {
        LineParameters lineParams = new LineParameters();
        // Both ends of the extension line are converted to pixels; the line's on-screen length
        // becomes the default horizontal reach of the levels.
        double timeStartForExt = timeConverter.convertTimeToPixels(model.getSecondPoint().getTime());
        double timeStartForCurve = timeConverter.convertTimeToPixels(model.getThirdPoint().getTime());
        double priceStartForExt = priceConverter.convertPriceToPixels(model.getSecondPoint().getPrice());
        double priceStartForCurve = priceConverter.convertPriceToPixels(model.getThirdPoint().getPrice());
        double extHypot = Math.hypot(timeStartForCurve - timeStartForExt, priceStartForCurve - priceStartForExt);
        // Direction comes from the first two points' times; equal times count as leftward.
        boolean toRight = model.getSecondPoint().getTime() > model.getFirstPoint().getTime();

        double startX;
        double finishX;

        // Levels start at the third point's x in both branches. Without start extension they reach
        // extHypot pixels further in the trend direction, limited to the canvas; with it they run
        // to the canvas edge. Example: third x 300, hypot 120, width 500, rightward gives finish
        // 420.
        if (toRight) {
            startX = timeStartForCurve;
            finishX = model.isStartExtension() ? width : Math.min(startX + extHypot, width);
        } else {
            startX = timeStartForCurve;
            finishX = model.isStartExtension() ? 0 : Math.max(startX - extHypot, 0);
        }

        double trendStartEnd = priceConverter.convertPriceToPixels(model.getFirstPoint().getPrice());

        lineParams.setSegmentStartEdge(0);
        lineParams.setSegmentEndEdge(width);
        lineParams.setLevelStartEdge(0);
        lineParams.setLevelEndEdge(height);
        // Start and finish are reordered so segmentStart never exceeds segmentEnd, which fillArea
        // relies on for its x and width.
        lineParams.setSegmentStart(Math.min(startX, finishX));
        lineParams.setSegmentEnd(Math.max(startX, finishX));
        // The base is the third point's y and trendDiff the first-to-second y change, so
        // getLevelForLine repeats the first move from the third point.
        lineParams.setBaseValue(priceStartForCurve);
        lineParams.setTrendDiff(priceStartForExt - trendStartEnd);
        return lineParams;
    }

    @Override
    protected String getDataString(int y, TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, CandleType candleType) {
        // y is a pixel row; it is converted back to a price and formatted by the axis formatter
        // for the level label.
        double priceForLine = priceAxisConverter.convertPixelsToPrice(y);
        PriceFormatter formatter = priceAxisConverter.getPriceFormatter();
        return formatter.format(priceForLine);
    }

    @Override
    protected void updateLineParameters(LineParameters lineParams, ChartCanvas g) {
        // Replaces the canvas-height level end edge set in getLinesParameters with the height plus
        // one font line plus 5 px.
        lineParams.setLevelEndEdge(g.getHeight() + g.getFontMetrics().getHeight() + 5);
    }
}
