/*
 * Draws a Fibonacci price extension from three points. The price move from the first point to the
 * second is scaled by each coefficient and added to the third point's price, and each result is
 * drawn as a horizontal line. getLinesParameters sets the x span of those lines: it starts at the
 * third point's x and runs away from the first point, either to the canvas edge or for the pixel
 * length of the line from the second point to the third. paint draws that second-to-third
 * connector in the extension style and then calls the inherited drawSegments. The overrides below
 * supply each level's pixel y, its line, the band between levels and price labels; levels can be
 * linear or log-scaled.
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
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxchartpro.utils.ChartMath;
import com.dxfeed.event.candle.CandleType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FibExtensionsPainter extends BaseFibExtensionsPainter<FibExtensionsModel, FibExtensionsPainter> {

    public FibExtensionsPainter(FibExtensionsModel model) {
        // 3 is the number of anchor points: first, second and third.
        super(model, 3);
    }

    @Override
    public void setPoint(int point, long time, double price) {
        super.setPoint(point, time, price);
        // Index 2 is the third anchor; after the base handling, its time and price are also
        // written to the model's third point.
        if (point == 2) {
            DrawingPoint thirdPoint = model.getThirdPoint();
            thirdPoint.setPrice(price);
            thirdPoint.setTime(time);
        }
    }

    @Override
    public void paint(ChartCanvas g, ChartData<?> cd, DrawingInfo dInfo) {
        // This overload always paints as inactive, with the aggregation taken from the chart's
        // time frame.
        paint(g, dInfo, false, cd.getChartConfiguration().getTimeFrame().getAggregation().getType());
    }

    @Override
    public boolean paint(ChartCanvas g, DrawingInfo dInfo, boolean active, CandleType aggregation) {
        // Nothing more is drawn, and false is returned, when the base drawing fails or the third
        // point is not valid.
        if (!super.paint(g, dInfo, active, aggregation) || !model.getThirdPoint().isValid()) {
            return false;
        }

        TimeAxisConverter tAxisConverter = dInfo.getTimeAxisConverter();
        PriceAxisConverter pAxisConverter = dInfo.getPriceAxisConverter();
        ReferencePriceProvider rpp = dInfo.getReferencePriceProvider();

        // The active drawing colour is used only while the drawing is active and its settings are
        // not open.
        boolean mousePosition = active && !dInfo.isSettingsOpened();
        ChartColor ahc = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        LineStyle lineStyle = model.getExtensionLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(mousePosition ? ahc : model.getExtensionLineColor());

        drawLine(g, CommonPainterUtils.getLine(model.getSecondPoint(), model.getThirdPoint(),
            tAxisConverter, pAxisConverter, rpp, 0));

        drawSegments(g, tAxisConverter, pAxisConverter, rpp, active, aggregation);
        return true;
    }

    @Override
    protected void fillArea(ChartCanvas g, LineParameters lineParams, double previousLevel, double level) {
        // Bands here are horizontal: x runs over the segment and y runs between the two level
        // lines.
        g.fillRect(ChartMath.roundToInt(lineParams.getSegmentStart()),
            ChartMath.roundToInt(Math.min(previousLevel, level)),
            ChartMath.roundToInt(Math.abs(lineParams.getSegmentEnd() - lineParams.getSegmentStart())),
            ChartMath.roundToInt(Math.abs(previousLevel - level))
        );
    }

    @Override
    public String getDescription(boolean fullDescription, PriceFormatter formatter, String dateTimeFormat) {
        if (!fullDescription) {
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_EXTENSIONS);
        } else {
            String firstPrice = formatter.format(model.getFirstPoint().getPrice());
            String secondPrice = formatter.format(model.getSecondPoint().getPrice());
            String thirdPrice = formatter.format(model.getThirdPoint().getPrice());
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_EXTENSIONS_FROM, firstPrice, secondPrice, thirdPrice);
        }
    }

    @Override
    public int compareTo(@NotNull FibExtensionsPainter o) {
        int compare = super.compareTo(o);
        // Ties in the base comparison are broken by comparing the third points.
        return compare == 0
            ? DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getThirdPoint(), o.model.getThirdPoint())
            : compare;
    }

    @Override
    public List<ChartLine> getLines(TimeAxisConverter tac, PriceAxisConverter pac, ReferencePriceProvider rpp) {
        List<ChartLine> lines = super.getLines(tac, pac, rpp);
        // Adds the second-to-third connector to the base lines; it is the same line that paint
        // draws.
        lines.add(CommonPainterUtils.getLine(model.getSecondPoint(), model.getThirdPoint(), tac, pac, rpp, 0));
        return lines;
    }

    @Override
    protected ChartLine getLineForSegment(LineParameters params, double coeff, TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter, ReferencePriceProvider refPriceProvider)
    {
        double level = getLevelForLine(params, coeff, timeConverter, priceConverter, refPriceProvider);
        // A level at or above the top edge (y <= 0) yields null, so no line is built for it.
        return level > 0
            ? new ChartLine(params.getSegmentStart(), level, params.getSegmentEnd(), level)
            : null;
    }

    @Override
    public double getLevelForLine(LineParameters params, double coeff, TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter, ReferencePriceProvider refPriceProvider)
    {
        // The level is worked out in transformed price units and only then mapped to a pixel y;
        // params is not read.
        return priceConverter.convertPriceToPixels(
            getLevelForLineInternal(coeff, priceConverter.getValueTransformer(), refPriceProvider)
        );
    }

    private double getLevelForLineInternal(double coeff, PriceAxisValueTransformer transformer, ReferencePriceProvider refPriceProvider) {
        double referencePrice = refPriceProvider.getReferencePrice();
        double baseLevel = transformer.getTransformedValue(getModel().getFirstPoint().getPrice(), referencePrice);
        double trendLevel = transformer.getTransformedValue(getModel().getSecondPoint().getPrice(), referencePrice);
        double expansionLevel = transformer.getTransformedValue(getModel().getThirdPoint().getPrice(), referencePrice);
        // A zero base is replaced by 0.001 so the log-scaled ratio never divides by zero; the
        // linear result shifts slightly as well.
        baseLevel = baseLevel == 0 ? 0.001 : baseLevel;

        // Example with transformed prices of 100 (base), 120 (trend) and 110 (expansion) and coeff
        // 1.618: linear gives 110 + 1.618·20 = 142.36, and log-scaled gives 1.2^1.618·110 ≈
        // 1.343·110 ≈ 147.7.
        return getModel().getLogScaled().isEnabled()
            ? Math.pow(trendLevel / baseLevel, coeff) * expansionLevel
            : expansionLevel + coeff * (trendLevel - baseLevel);
    }

    @Override
    protected void addLabelsForLevel(ChartCanvas g, double coeff, double level, String dataValue, LineParameters params) {
        String leftLabelText = getLabelText(coeff, dataValue, LabelPosition.LEFT);
        double leftLabelWidth = g.getStringsWidth(leftLabelText);
        String rightLabelText = getLabelText(coeff, dataValue, LabelPosition.RIGHT);
        double rightLabelWidth = g.getStringsWidth(rightLabelText);
        double leftEdgeX = 0d;
        double rightEdgeX = g.getWidth();
        double leftX = Math.max(Math.min(params.getSegmentEnd(), params.getSegmentStart()), leftEdgeX);
        double rightX = Math.min(Math.max(params.getSegmentEnd(), params.getSegmentStart()), rightEdgeX);
        // Both labels sit 5 px above the level line; leftX and rightX are the segment ends clamped
        // to the canvas.
        double textY = level - 5d;
        if (!leftLabelText.isEmpty()) {
            // When both labels exist, the left one ends at least 20 px before the right one.
            // Example: for a segment 100..400 with a 50 px left label and a 70 px right label, the
            // left label goes at max(min(105, 255), 5) = 105, and the right label at max(325, 175)
            // = 325 on a wide canvas.
            double offset = rightLabelWidth == 0d ? 0d : rightLabelWidth + 20d;
            double textX = Math.max(Math.min(leftX + 5d, rightX - leftLabelWidth - offset - 5d), leftEdgeX + 5d);

            g.drawString(leftLabelText, (int) textX, (int) textY);
        }
        if (!rightLabelText.isEmpty()) {
            double offset = leftLabelWidth == 0d ? 0d : leftLabelWidth + 20d;
            double textX = Math.min(Math.max(rightX - rightLabelWidth - 5d, leftX + offset + 5d), rightEdgeX - 5d - rightLabelWidth);

            g.drawString(rightLabelText, (int) textX, (int) textY);
        }
    }

    @Override
    public LineParameters getLinesParameters(int width, int height, TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter, ReferencePriceProvider refPriceProvider)
    {
        LineParameters params = new LineParameters();
        // These are the x positions of the second and third points; the connector runs between
        // them, and levels start at the third point's x.
        double expansionLineStartX = timeConverter.convertTimeToPixelsAsDouble(model.getSecondPoint().getTime());
        double curvesStartX = timeConverter.convertTimeToPixelsAsDouble(model.getThirdPoint().getTime());
        double referencePrice = refPriceProvider.getReferencePrice();
        PriceAxisValueTransformer transformer = priceConverter.getValueTransformer();
        double baseLevel = transformer.getTransformedValue(getModel().getFirstPoint().getPrice(), referencePrice);
        double trendLevel = transformer.getTransformedValue(getModel().getSecondPoint().getPrice(), referencePrice);
        double expansionLevel = transformer.getTransformedValue(getModel().getThirdPoint().getPrice(), referencePrice);
        double trendLineStartY = priceConverter.convertPriceToPixels(baseLevel);
        double expansionLineStartY = priceConverter.convertPriceToPixels(trendLevel);
        double expansionLineEndY = priceConverter.convertPriceToPixels(expansionLevel);
        // This is the pixel length of the second-to-third connector. For example, from (100, 200)
        // to (160, 280) it is 100, so lines going right on a 500 px canvas without start extension
        // run from x 160 to 260.
        double segmentLength = Math.hypot(curvesStartX - expansionLineStartX, expansionLineEndY - expansionLineStartY);
        // Lines run right when the second point is later than the first, and left otherwise; start
        // extension carries them to that canvas edge, otherwise they stop after the connector's
        // length or at the edge.
        boolean isRightLinesDirection = model.getSecondPoint().getTime() > model.getFirstPoint().getTime();
        double curvesEndX;
        if (isRightLinesDirection) {
            curvesEndX = model.isStartExtension()
                ? width
                : Math.min(curvesStartX + segmentLength, width);
        }
        else {
            curvesEndX = model.isStartExtension()
                ? 0
                : Math.max(curvesStartX - segmentLength, 0d);
        }
        params.setSegmentStartEdge(0);
        params.setSegmentEndEdge(width);
        params.setLevelStartEdge(0);
        params.setLevelEndEdge(height);
        // Start and end are stored in ascending x, whichever direction was taken.
        params.setSegmentStart(Math.min(curvesStartX, curvesEndX));
        params.setSegmentEnd(Math.max(curvesStartX, curvesEndX));
        // The base value is the third point's y and the trend diff is the pixel change from the
        // first point to the second; getLevelForLine in this class does not read either.
        params.setBaseValue(expansionLineEndY);
        params.setTrendDiff(expansionLineStartY - trendLineStartY);

        return params;
    }

    @Override
    protected String getDataString(double level, double coeff, TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter, CandleType aggregation)
    {
        // The level is a pixel y; it is mapped back to a price and formatted with the axis's price
        // formatter.
        double priceLevel = priceConverter.convertPixelsToPrice(level);
        return priceConverter.getPriceFormatter().format(priceLevel);
    }

    @Override
    protected void updateLineParameters(LineParameters params, ChartCanvas g) {
        // Lets the level range extend past the canvas bottom by one font line plus 5 px, beyond
        // the height set in getLinesParameters.
        params.setLevelEndEdge(g.getHeight() + g.getFontMetrics().getHeight() + 5);
    }
}
