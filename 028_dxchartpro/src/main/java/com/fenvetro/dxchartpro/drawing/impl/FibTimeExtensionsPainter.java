/*
 * Draws Fibonacci time extensions from three points. The time gap between the first and second
 * point is scaled by each coefficient and added to the third point's time, and each result becomes
 * a vertical line through the inherited time-axis drawing. Gaps are measured either in pixel x
 * (BARS calculation) or in epoch milliseconds, which getLevelForLine converts to pixels at the
 * end. The lines' vertical span starts at the third point's y and covers the first-to-second price
 * move in pixels, unless an extension carries either end to the canvas edge. paint draws the
 * second-to-third connector before the levels.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.base.DrawingInfo;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.FibTimeExtensionsModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.settings.CalculationType;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.dxfeed.event.candle.CandleType;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class FibTimeExtensionsPainter extends BaseFibTimePainter<FibTimeExtensionsModel, FibTimeExtensionsPainter> {
    public FibTimeExtensionsPainter(FibTimeExtensionsModel model) {
        super(model, 3);
    }

    @Override
    public void setPoint(int point, long time, double price) {
        super.setPoint(point, time, price);
        // As in the price variant, index 2 also writes the same time and price into the model's
        // third point.
        if (point == 2) {
            DrawingPoint thirdPoint = model.getThirdPoint();
            thirdPoint.setPrice(price);
            thirdPoint.setTime(time);
        }
    }

    @Override
    public boolean paint(ChartCanvas g, DrawingInfo dInfo, boolean active, CandleType aggregation) {
        // Returns false without drawing when the base drawing fails or the third point is invalid.
        if (!super.paint(g, dInfo, active, aggregation) || !model.getThirdPoint().isValid()) {
            return false;
        }

        TimeAxisConverter tAxisConverter = dInfo.getTimeAxisConverter();
        PriceAxisConverter pAxisConverter = dInfo.getPriceAxisConverter();
        ReferencePriceProvider rpp = dInfo.getReferencePriceProvider();

        boolean mousePosition = active && !dInfo.isSettingsOpened();
        ChartColor ahc = ThemeLoader.getCurrentTheme().getActiveDrawingColor();
        LineStyle lineStyle = model.getExtensionLineStyle();
        g.setStroke(lineStyle.getLineStyle().getLineStroke(), lineStyle.getWidth());
        g.setColor(mousePosition ? ahc : model.getExtensionLineColor());

        drawLine(g, CommonPainterUtils.getLine(model.getSecondPoint(), model.getThirdPoint(), tAxisConverter, pAxisConverter, rpp, 0));

        drawSegments(g, tAxisConverter, pAxisConverter, rpp, active, aggregation);
        return true;
    }

    @Override
    public String getDescription(boolean fullDescription, PriceFormatter formatter, String dateTimeFormat) {
        if (!fullDescription) {
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_TIME_EXTENSIONS);
        } else {
            // The date pattern comes from the caller, and each of the three point times is
            // formatted with it into the localized message.
            SimpleDateFormat format = new SimpleDateFormat(dateTimeFormat);
            String firstTime = format.format(new Date(model.getFirstPoint().getTime()));
            String secondTime = format.format(new Date(model.getSecondPoint().getTime()));
            String thirdTime = format.format(new Date(model.getThirdPoint().getTime()));
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_TIME_EXTENSIONS_OVER, firstTime, secondTime, thirdTime);
        }
    }

    @Override
    public int compareTo(@NotNull FibTimeExtensionsPainter o) {
        int compare = super.compareTo(o);
        // Ties in the base comparison are broken by comparing the third points.
        return compare == 0
            ? DrawingPaintersFactory.POINT_COMPARATOR.compare(model.getThirdPoint(), o.model.getThirdPoint())
            : compare;
    }

    @Override
    protected long calculateFirstLevelInMilliseconds() {
        // The zero level is the third point itself, so its label shows that exact time.
        return model.getThirdPoint().getTime();
    }

    @Override
    public double getLevelForLine(LineParameters params, double coeff, TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter, ReferencePriceProvider refPriceProvider)
    {
        // In BARS mode the base value and trend diff are pixel x, so value is already a pixel;
        // otherwise value is milliseconds and gets converted. Example: times of 1000, 4000 and
        // 6000 ms with coeff 1.618 give 6000 + 1.618·3000 = 10854 ms, which is then mapped to an
        // x.
        double value = params.getBaseValue() + coeff * params.getTrendDiff();
        return (model).getCalculationType().getValue() == CalculationType.BARS
            ? value
            : timeConverter.convertTimeToPixelsAsDouble((long) value);
    }

    @Override
    public LineParameters getLinesParameters(int width, int height, TimeAxisConverter timeConverter,
        PriceAxisConverter priceConverter, ReferencePriceProvider refPriceProvider)
    {
        LineParameters params = new LineParameters();
        double referencePrice = refPriceProvider.getReferencePrice();
        PriceAxisValueTransformer transformer = priceConverter.getValueTransformer();
        double baseLevel = transformer.getTransformedValue(getModel().getFirstPoint().getPrice(), referencePrice);
        double trendLevel = transformer.getTransformedValue(getModel().getSecondPoint().getPrice(), referencePrice);
        double expansionLevel = transformer.getTransformedValue(getModel().getThirdPoint().getPrice(), referencePrice);
        double baseLevelY = priceConverter.convertPriceToPixels(baseLevel);
        double trendLevelY = priceConverter.convertPriceToPixels(trendLevel);
        double expansionLevelY = priceConverter.convertPriceToPixels(expansionLevel);
        double baseLevelX = getCalculationValue(model.getFirstPoint().getTime(), timeConverter);
        double trendLevelX = getCalculationValue(model.getSecondPoint().getTime(), timeConverter);
        double expansionLevelX = getCalculationValue(model.getThirdPoint().getTime(), timeConverter);
        // Segment edges run over the height and level edges over the width, because segments here
        // are vertical spans and levels are x positions.
        params.setSegmentStartEdge(0);
        params.setSegmentEndEdge(height);
        params.setLevelStartEdge(0);
        params.setLevelEndEdge(width);
        params.setTrendDiff(trendLevelX - baseLevelX);
        // End extension starts the lines at the top edge; otherwise they start at the third
        // point's y.
        params.setSegmentStart(model.isEndExtension()
            ? 0
            : expansionLevelY);
        // Start extension runs the lines to the bottom; otherwise they cover the first-to-second
        // price move in pixels, never ending below 0. For example, an expansion y of 300 and a 120
        // px move end them at 420.
        params.setSegmentEnd(model.isStartExtension()
            ? height
            : Math.max(0, expansionLevelY + Math.abs(trendLevelY - baseLevelY)));
        params.setBaseValue(expansionLevelX);

        return params;
    }

    /**
     * BARS mode yields a pixel x; the other mode keeps the raw millisecond time as a double.
     */
    private double getCalculationValue(long time, TimeAxisConverter timeConverter) {
        return (model).getCalculationType().getValue() == CalculationType.BARS
            ? timeConverter.convertTimeToPixelsAsDouble(time)
            : time;
    }
}
