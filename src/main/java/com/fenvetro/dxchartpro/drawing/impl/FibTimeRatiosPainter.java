/*
 * Draws Fibonacci time ratios from two points: the time span between them, scaled by each
 * coefficient, is added to a start that getRatioStart picks as the first or second point. Geometry
 * reaches the base painter through getLinesParameters and getLevelForLine; in BARS calculation the
 * x values are pixels, otherwise epoch milliseconds converted per level.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.drawing.FibTimeRatiosModel;
import com.fenvetro.dxchartpro.drawing.settings.CalculationType;
import com.fenvetro.dxchartpro.drawing.settings.RatioStart;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.subgraph.PriceFormatter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.utils.ChartConverter;

public class FibTimeRatiosPainter extends BaseFibTimePainter<FibTimeRatiosModel, FibTimeRatiosPainter> {

    public FibTimeRatiosPainter(final FibTimeRatiosModel model) {
        super(model, 2);
    }

    @Override
    public String getDescription(final boolean fullName, final PriceFormatter priceFormatter, final String dateTimePattern) {
        return getDescription(DrawingPaintersMessageBundle.FIBONACCI_TIME_RATIOS,
                DrawingPaintersMessageBundle.FIBONACCI_TIME_RATIOS_OVER, fullName, dateTimePattern);
    }

    @Override
    public double getLevelForLine(final LineParameters params, final double coefficient,
                                  final TimeAxisConverter timeConverter, final PriceAxisConverter priceConverter,
                                  final ReferencePriceProvider priceProvider) {
        final double value = params.getBaseValue() + coefficient * params.getTrendDiff();
        // Example: first at x 100, second at 200, starting at the begin point: coefficient 0.5
        // gives x 150, coefficient 1.618 gives x 261.8.
        return model.getCalculationType().getValue() == CalculationType.BARS ? value : timeConverter.convertTimeToPixelsAsDouble((long) value);
    }

    @Override
    public LineParameters getLinesParameters(final int canvasWidth, final int canvasHeight,
                                             final TimeAxisConverter timeConverter,
                                             final PriceAxisConverter priceConverter,
                                             final ReferencePriceProvider priceProvider) {
        final LineParameters result = new LineParameters();

        final double price1 = getModel().getFirstPoint().getPrice();
        final double price2 = getModel().getSecondPoint().getPrice();
        final double firstPriceY = ChartConverter.convertPriceToPixelsAsDouble(price1, priceConverter, priceProvider);
        final double secondPriceY = ChartConverter.convertPriceToPixelsAsDouble(price2, priceConverter, priceProvider);
        final double firstValue = getCalculationValue(model.getFirstPoint().getTime(), timeConverter);
        final double secondValue = getCalculationValue(model.getSecondPoint().getTime(), timeConverter);

        result.setSegmentStartEdge(0);
        result.setSegmentEndEdge(canvasHeight);

        result.setLevelStartEdge(0);
        result.setLevelEndEdge(canvasWidth);

        result.setTrendDiff(secondValue - firstValue);
        // Without extensions the segments span the rows between the two prices, clamped to 0 and
        // canvasHeight - 1; an extension flag pins that end to 0 or canvasHeight instead. Example:
        // rows -20 and 340 on a 300 px canvas give 0 to 299.
        result.setSegmentStart(model.isEndExtension() ? 0 : Math.max(0, Math.min(firstPriceY, secondPriceY)));
        result.setSegmentEnd(model.isStartExtension() ?
                canvasHeight : Math.min(canvasHeight - 1, Math.max(firstPriceY, secondPriceY)));
        // The step stays first-to-second either way; only the point it is measured from changes.
        result.setBaseValue(model.getRatioStart().getValue() == RatioStart.BEGIN_POINT ? firstValue : secondValue);
        return result;
    }

    private double getCalculationValue(final long time, final TimeAxisConverter timeConverter) {
        // BARS turns a time into pixel x here; other types keep milliseconds until getLevelForLine
        // converts them.
        return model.getCalculationType().getValue() == CalculationType.BARS ?
                ChartConverter.convertTimeToPixelsAsDouble(time, timeConverter) : time;
    }

    @Override
    protected long calculateFirstLevelInMilliseconds() {
        // Matches the base value chosen in getLinesParameters, so the first level's time agrees
        // with where levels start.
        return model.getRatioStart().getValue() == RatioStart.BEGIN_POINT ?
                model.getFirstPoint().getTime() : model.getSecondPoint().getTime();
    }

}
