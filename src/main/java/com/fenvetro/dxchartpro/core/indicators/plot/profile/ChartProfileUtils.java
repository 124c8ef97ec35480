/*
 * Static geometry helpers for drawing price profiles. Level index n maps to the price
 * minPaintingPrice + n * priceStep. The axis value transformer adjusts that price against a
 * reference price, and the price axis then converts it to a pixel. Level n occupies the price band
 * from n - 1 to n, with its middle at n - 0.5, and getIndexByPrice maps a price back into that
 * numbering. calculateVA grows a value area outward from the point-of-control level.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.profile;

import com.fenvetro.dxchartpro.data.profile.IChartProfileInterval;
import com.fenvetro.dxchartpro.indicator.api.profiles.IChartProfileValue;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;

import kotlin.Pair;

public class ChartProfileUtils {

    /**
     * Calculates the height in pixels of a single chart profile bar.
     *
     * @param priceConverter     The y-converter.
     * @param referencePrice     Reference point.
     * @param chartProfileValue  Value to calculate bars' heights.
     * @return Height of one price level of the profile in pixels.
     */
    public static int calculateBarHeight(PriceAxisConverter priceConverter, double referencePrice,
                                         IChartProfileValue chartProfileValue)
    {
        // Samples two mid-level positions exactly one priceStep apart, so the result is the pixel
        // distance of one level near the bottom of the profile, truncated to int.
        double endY = indexToPixels(priceConverter, referencePrice, chartProfileValue, 0.5);
        double startY = indexToPixels(priceConverter, referencePrice, chartProfileValue, 1.5);

        return (int) (endY - startY);
    }

    public static int calculateXStep(TimeAxisConverter timeAxisConverter,
                                     IChartProfileValue profileValue, int startIndex)
    {
        double startX = timeAxisConverter.convertBarMedianToPixels(startIndex);
        int profileWidthInBars = profileValue.getOriginalItemsCount();
        double endX = timeAxisConverter.convertBarMedianToPixels(startIndex + profileWidthInBars);
        // The cast applies to the pixel span before the division, so this is integer division, and
        // the + 1 keeps the divisor above zero when maxBarLength is 0. Example: a span of 300 px
        // with maxBarLength 5 gives 300 / 6 = 50.
        return (int) (endX - startX) / (profileValue.getMaxBarLength() + 1);
    }

    public static int getIndexByPrice(IChartProfileValue profileValue, double price) {
        double minY = profileValue.getMinPaintingPrice();
        double yStep = profileValue.getPriceStep();
        // Example: minPaintingPrice 100, priceStep 0.5 and price 101.2 give 2.4 + 1 = 3.4, which
        // truncates to 3. Under calculateBottomY and calculateTopY, level 3 spans prices 101.0 to
        // 101.5.
        return (int) ((price - minY) / yStep + 1);
    }

    public static int calculateMidY(PriceAxisConverter priceConverter, double reference,
                                    IChartProfileValue value, int index) {
        double i = (double) index;
        return indexToPixels(priceConverter, reference, value, i - 0.5);
    }

    public static int calculateBottomY(PriceAxisConverter priceConverter, double reference,
                                       IChartProfileValue value, int index) {
        double i = (double) index;
        return indexToPixels(priceConverter, reference, value, i - 1);
    }

    public static int calculateTopY(PriceAxisConverter priceConverter, double reference,
                                    IChartProfileValue value, int index) {
        double i = (double) index;
        return indexToPixels(priceConverter, reference, value, i);
    }

    private static int indexToPixels(PriceAxisConverter priceConverter,
                                     double reference,
                                     IChartProfileValue value,
                                     double index) {
        double yStep = value.getPriceStep();
        double minPrice = value.getMinPaintingPrice();
        double priceValue = priceConverter.getValueTransformer().getTransformedValue(
            minPrice + index * yStep,
            reference);
        return (int) priceConverter.convertPriceToPixels(priceValue);
    }

    public static Pair<Integer, Integer> calculateVA(IChartProfileInterval cpi, int indexOfPoc, double vaPercent) {
        int highVAIndex = indexOfPoc;
        int lowVAIndex = indexOfPoc;

        int barCount = cpi.getBarsCount();

        double all = cpi.getBarValuesSum(0, barCount);

        // With an empty or all-zero profile the loop is skipped and the result collapses to the
        // POC level, returned as (indexOfPoc, indexOfPoc - 1).
        if (all != 0) {
            double sum = cpi.getBarValue(indexOfPoc);
            double vaRelativeValue = vaPercent / 100;
            while (sum / all < vaRelativeValue) {
                double up = cpi.getBarValuesSum(highVAIndex + 1, highVAIndex + 3);
                double down = cpi.getBarValuesSum(lowVAIndex - 2, lowVAIndex);
                // Each round adds whichever two-level block beside the current area holds more
                // value, and ties go downward. Once the low end reaches level 0, only the upper
                // side grows. Example: vaPercent 70, total 1000 and a POC of 300 start the share
                // at 0.3, and blocks are added until it reaches 0.7.
                if (up <= down && lowVAIndex != 0) {
                    sum += down;
                    lowVAIndex = Math.max(lowVAIndex - 2, 0);
                } else {
                    sum += up;
                    highVAIndex = Math.min(highVAIndex + 2, barCount - 1);
                }
                if (lowVAIndex == 0 && highVAIndex == barCount - 1) {
                    break;
                }
            }
        }

        // The second value is one below the lowest included level, not that level itself.
        return new Pair<>(highVAIndex, lowVAIndex - 1);
    }

    private ChartProfileUtils() {
    }

}
