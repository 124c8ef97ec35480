/*
 * Static helpers that map a profile's 1-based price rows to pixels and derive column spacing and
 * the value area. Row i spans minPaintingPrice+(i-1)*priceStep to minPaintingPrice+i*priceStep.
 * Every y helper goes through indexToPixels, so all of them share the axis transform and the
 * reference price.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.profile;

import com.fenvetro.dxchartpro.data.profile.IChartProfileInterval;
import com.fenvetro.dxchartpro.indicator.api.profiles.IChartProfileValue;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import kotlin.Pair;

public class ChartProfileUtils {

    public static int calculateBarHeight(
        PriceAxisConverter priceConverter, double priceReference, IChartProfileValue value)
    {
        // The half-step offsets put both points at row centres one price step apart, so the
        // difference is one row's pixel height.
        double endY = indexToPixels(priceConverter, priceReference, value, 0.5);
        double startY = indexToPixels(priceConverter, priceReference, value, 1.5);
        return (int) (endY - startY);
    }

    public static int calculateXStep(TimeAxisConverter timeConverter, IChartProfileValue value, int barIndex) {
        double startX = timeConverter.convertBarMedianToPixels(barIndex);
        int endBar = barIndex + value.getOriginalItemsCount();
        double endX = timeConverter.convertBarMedianToPixels(endBar);
        // The pixel span is truncated before the integer division. Example: a span of 205.7 px
        // with maxBarLength 9 gives 205/10 = 20 px per column.
        return (int) (endX - startX)/(value.getMaxBarLength() + 1);
    }

    public static int getIndexByPrice(IChartProfileValue profileValue, double price) {
        double minY = profileValue.getMinPaintingPrice();
        double yStep = profileValue.getPriceStep();
        // Truncation makes rows 1-based. With minimum 100, step 0.5 and price 101.2, this gives
        // 2.4+1 = 3.4, so row 3, which covers 101 to 101.5.
        return (int) ((price - minY) / yStep + 1);
    }

    public static int calculateMidY(
        PriceAxisConverter priceConverter, double priceReference, IChartProfileValue value, int index)
    {
        return indexToPixels(priceConverter, priceReference, value, index - 0.5);
    }

    public static int calculateBottomY(
        PriceAxisConverter priceConverter, double priceReference, IChartProfileValue value, int index)
    {
        return indexToPixels(priceConverter, priceReference, value, index - 1);
    }

    public static int calculateTopY(
        PriceAxisConverter priceConverter, double priceReference, IChartProfileValue value, int index)
    {
        return indexToPixels(priceConverter, priceReference, value, index);
    }

    public static Pair<Integer, Integer> calculateVA(IChartProfileInterval cpi, int pocIndex, double vaPercent) {

        int highVAIndex = pocIndex;
        int lowVAIndex = pocIndex;
        int barCount = cpi.getBarsCount();
        double all = cpi.getBarValuesSum(0, barCount);
        // With a zero total the range is empty, and low is returned as pocIndex-1.
        if (all == 0)
            return new Pair<>(highVAIndex, lowVAIndex - 1);

        double sum = cpi.getBarValue(pocIndex);
        double vaRelativeValue = vaPercent / 100;

        // Grows out from the POC two rows at a time, toward whichever side has the larger next
        // pair, until the share reaches vaPercent/100 (70 gives 0.7). Ties go down, and once the
        // bottom is reached it grows only up.
        while (sum / all < vaRelativeValue) {
            double up = cpi.getBarValuesSum(highVAIndex + 1, highVAIndex + 3);
            double down = cpi.getBarValuesSum(lowVAIndex - 2, lowVAIndex);

            if (up > down || lowVAIndex == 0) {
                sum += up;
                highVAIndex = Math.min(highVAIndex + 2, barCount - 1);
            } else {
                sum += down;
                lowVAIndex = Math.max(lowVAIndex - 2, 0);
            }

            if (lowVAIndex == 0 && highVAIndex == barCount - 1)
                break;                                      // all bars shown
        }

        // The low end is returned one row below lowVAIndex.
        return new Pair<>(highVAIndex, lowVAIndex - 1);
    }

    private static int indexToPixels(
        PriceAxisConverter priceConverter, double priceReference, IChartProfileValue value, double index)
    {
        double yStep = value.getPriceStep();
        double minPrice = value.getMinPaintingPrice();
        double priceValue = priceConverter.getValueTransformer()
            .getTransformedValue(minPrice + index * yStep, priceReference);
        // The price is transformed with the reference before conversion, then truncated to whole
        // pixels.
        return (int) priceConverter.convertPriceToPixelsAsDouble(priceValue);
    }

    /**
     * No instances; only the static helpers are used.
     */
    private ChartProfileUtils() {
    }
}
