/*
 * Draws Fibonacci time-ratio levels: vertical lines placed at fixed multiples of the time span
 * between the model's two anchor points. getLinesParameters builds a LineParameters object. It
 * holds the base value and trend difference, either in pixels for the bars calculation type or in
 * milliseconds otherwise, plus the vertical segment bounds taken from the anchor prices.
 * getLevelForLine then turns each coefficient into an x pixel position from those parameters. The
 * ratio-start setting picks which anchor the levels are measured from, both here and in
 * calculateFirstLevelInMilliseconds.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.drawing.FibTimeRatiosModel;
import com.fenvetro.dxchartpro.drawing.settings.CalculationType;
import com.fenvetro.dxchartpro.drawing.settings.RatioStart;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisValueTransformer;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FibTimeRatiosPainter extends
        BaseFibTimePainter<FibTimeRatiosModel, FibTimeRatiosPainter> {

    public FibTimeRatiosPainter(FibTimeRatiosModel model) {
        super(model, 2);
    }

    @Override
    public String getDescription(boolean fullName, PriceFormatter priceFormatter, String dateTimePattern) {
        if (!fullName) {
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_TIME_RATIOS);
        } else {
            // A new formatter is built on each call from the caller's pattern, so each anchor time
            // is shown in that pattern.
            final String date1 = new SimpleDateFormat(dateTimePattern).
                format(new Date(model.getFirstPoint().getTime()));
            final String date2 = new SimpleDateFormat(dateTimePattern).
                format(new Date(model.getSecondPoint().getTime()));
            return L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_TIME_RATIOS_OVER, new Object[]{date1, date2});
        }
    }

    @Override
    public double getLevelForLine(BaseFibExtensionsPainter.LineParameters params, double coeff, TimeAxisConverter timeConverter,
                                  PriceAxisConverter priceConverter, ReferencePriceProvider priceProvider) {
        // Level = base + coeff × span; for example base 1000, span 400 and coeff 1.618 give
        // 1647.2.
        final double value = params.getBaseValue() + coeff * params.getTrendDiff();
        // In BARS mode getCalculationValue has already produced pixel x values, so the level is
        // used as is. Otherwise the level is a millisecond time, cast to long and converted to
        // pixels.
        return getModel().getCalculationType().getValue() == CalculationType.BARS ?
                value :
                timeConverter.convertTimeToPixelsAsDouble((long) value);
    }

    @Override
    public BaseFibExtensionsPainter.LineParameters getLinesParameters(int width, int height,
                                                                      TimeAxisConverter timeConverter,
                                                                      PriceAxisConverter priceConverter,
                                                                      ReferencePriceProvider referencePriceProvider) {
        BaseFibExtensionsPainter.LineParameters result = new BaseFibExtensionsPainter.LineParameters();
        
        // Prices go through the axis value transformer before conversion to pixels.
        final double referencePrice = referencePriceProvider.getReferencePrice();
        final PriceAxisValueTransformer valueTransformer = priceConverter.getValueTransformer();
        
        final double point0Transformed = valueTransformer.getTransformedValue(getModel().getFirstPoint().getPrice(), referencePrice);
        final double point1Transformed = valueTransformer.getTransformedValue(getModel().getSecondPoint().getPrice(), referencePrice);
        
        // These y values only bound the vertical segment of each line; they do not affect the
        // level positions.
        final double firstPriceY = priceConverter.convertPriceToPixels(point0Transformed);
        final double secondPriceY = priceConverter.convertPriceToPixels(point1Transformed);
        // Both values are pixel x positions for BARS and epoch milliseconds otherwise, so the
        // trend difference and base value share one unit.
        final double firstValue = getCalculationValue(model.getFirstPoint().getTime(), timeConverter);
        final double secondValue = getCalculationValue(model.getSecondPoint().getTime(), timeConverter);
        
        // Segments run along the vertical axis of the drawing area and levels across its width.
        result.setSegmentStartEdge(0);
        result.setSegmentEndEdge(height);
        result.setLevelStartEdge(0);
        result.setLevelEndEdge(width);
        result.setTrendDiff(secondValue - firstValue);
        // With the end extension set, the segment starts at the top edge. Otherwise it starts at
        // the higher anchor, clamped to 0; anchors at y 120 and 40 start it at 40.
        result.setSegmentStart(model.isEndExtension() ? 0 : Math.max(0, Math.min(firstPriceY, secondPriceY)));
        // With the start extension set, the segment reaches the full height. Otherwise it stops at
        // the lower anchor, clamped to height - 1; with height 300 and anchors at 120 and 40 it
        // ends at 120.
        result.setSegmentEnd(model.isStartExtension() ? height :
                Math.min(height - 1, Math.max(firstPriceY, secondPriceY)));
        // The level at coefficient 0 lies on the anchor picked by the ratio-start setting. The
        // trend difference is still measured from first to second point either way.
        result.setBaseValue(getModel().getRatioStart().getValue() == RatioStart.BEGIN_POINT ?
                firstValue : secondValue);
        return result;
    }

    /**
     * Measuring in pixel x for BARS makes the ratios follow on-screen distance rather than elapsed
     * time.
     */
    private double getCalculationValue(long time, TimeAxisConverter timeConverter) {
        return getModel().getCalculationType().getValue() == CalculationType.BARS ?
                timeConverter.convertTimeToPixelsAsDouble(time) : time;
    }

    @Override
    protected long calculateFirstLevelInMilliseconds() {
        // Uses the same anchor choice as the base value in getLinesParameters, in milliseconds.
        return getModel().getRatioStart().getValue() == RatioStart.BEGIN_POINT ?
                model.getFirstPoint().getTime() : model.getSecondPoint().getTime();
    }
}
