/*
 * Maps bars to pixels on a time axis where each visible candle's width is proportional to its
 * volume. A data listener rebuilds candleEnds, the cumulative right edge of the candles, on new
 * data and on viewport, zoom or width changes, and the conversions then read that list. Trailing
 * empty candles keep the fixed bar width and take no share of the volume. When the total volume is
 * zero or NaN, all candles get the fixed width. Pixels and bars outside the list fall back to
 * fixed-step conversion or are extrapolated with the fixed width. cleanup detaches the listener.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.indicators.symbol.painters.PaintersUtils;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.indicator.api.ohlc.Ohlc;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartData;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EquivolumeConversionStrategy extends FixedStepConversionStrategy {

    /**
     * Right-edge pixel of each non-null visible candle, measured from 0 at the viewport's left
     * edge; null candles add no entry, so indexes shift past them.
     */
    private final List<Double> candleEnds = new ArrayList<>();
    private final ModelListener<ChartRuntimeEvent> dataListener;

    @Override
    public void cleanup() {
        // Removes the listener added in the constructor; without this the data keeps notifying the
        // strategy.
        data.removeModelListener(dataListener);
    }

    public EquivolumeConversionStrategy(ChartData<?> data) {
        super(data);
        dataListener = initDataListener();
        data.addModelListener(dataListener);
        // Builds the ends at once so conversions work before the first data event.
        recalculateCandles();
    }

    private ModelListener<ChartRuntimeEvent> initDataListener() {
        return event -> {
            switch (event.getType()) {
                case NEW_DATA:
                case VIEWPORT_CHANGE:
                case VIEWPORT_ZOOM_CHANGE:
                case ADJUST_ZOOM:
                case PIXEL_WIDTH:
                    recalculateCandles();
                    break;
            }
        };
    }

    @Override
    public double convertBarStartToPixels(int bar) {
        // Bar n starts where bar n-1 ends; for example, with ends [10, 25], bar 1 starts at 10 and
        // bar 0 at the fixed-step start.
        return getCandleEnd(bar - 1);
    }

    private double getCandleEnd(int index) {
        // Bars left of the first visible one take the fixed-step start of the next bar, which is
        // where this one ends.
        if (index < 0) {
            return super.convertBarStartToPixels(index + 1);
        }
        int candleCount = candleEnds.size();
        // Past the last stored end, extrapolate by the fixed width per bar: with 3 ends, the last
        // at 90, and 8 px per bar, index 4 ends at 90 + 2 × 8 = 106.
        if (candleCount <= index) {
            double lastCandleEnd = candleCount > 0 ? candleEnds.get(candleCount - 1) : 0;
            return lastCandleEnd + (index - candleCount + 1) * data.getPixelPerBarRatio();
        }
        return candleEnds.get(index);
    }

    @Override
    public int convertPixelToBarIndex(int pixel) {
        // Pixels left of 0 or beyond the last end use fixed-step conversion.
        if (pixel < 0 || candleEnds.isEmpty() || pixel > candleEnds.get(candleEnds.size() - 1)) {
            return super.convertPixelToBarIndex(pixel);
        }
        // An end equal to the pixel selects that candle; otherwise the insertion point is the
        // first candle ending after the pixel, so ends [10, 25] and pixel 12 give 1.
        int index = Collections.binarySearch(candleEnds, (double) pixel);
        if (index < 0) {
            index = -(index + 1);
        }
        return index;
    }

    @Override
    public double getConversionStartPixel(int bar) {
        return convertBarStartToPixels(bar);
    }

    @Override
    public int convertPixelToBarIndexWithOffset(int pixel) {
        return convertPixelToBarIndex(pixel);
    }

    @Override
    public double getPixelToTimeRatio(double pixel, int bar) {
        // The bar is absolute, so the start index turns it into a visible index; for example, a
        // start of 10, an end of 30 and pixel 15 give 0.25.
        double candleStart = convertBarStartToPixels(bar - data.getStartIndex());
        double candleEnd = convertBarStartToPixels(bar + 1 - data.getStartIndex());
        return (pixel - candleStart) / (candleEnd - candleStart);
    }

    private void recalculateCandles() {
        ValueList<ChartCandle> candles = data.getVisibleCandles();
        //we need only the real candles' volumes, so equivolume zoom doesn't affect the fake candles' width
        int fakeCandlesCount = countFakeCandles(candles);
        double totalVolume = calculateTotalVolume(candles, fakeCandlesCount);
        populateCandleEndsList(candles, fakeCandlesCount, totalVolume);
    }

    @VisibleForTesting
    static int countFakeCandles(ValueList<ChartCandle> candles) {
        // Counts the run of empty candles at the end of the list, stopping at the last non-empty
        // one; [real, real, empty, empty] gives 2.
        int index = 0;

        for (int i = candles.getCount() - 1; i >= 0; i--) {
            if (!PaintersUtils.isEmpty((Ohlc) candles.getElement(i))) {
                break;
            }
            index++;
        }

        return index;
    }

    /**
     * we need only the real candles' volumes, so equivolume zoom doesn't affect the fake candles' width
     */
    @VisibleForTesting
    static double calculateTotalVolume(ValueList<ChartCandle> candles, int fakeCandlesCount) {
        double totalVolume = 0;
        for (int i = 0; i < candles.getCount() - fakeCandlesCount; i++) {
            ChartCandle candle = candles.getElement(i);
            if (candle != null) {
                totalVolume += candle.getOhlc().getVolumeAsDouble();
            }
        }
        return totalVolume;
    }

    private void populateCandleEndsList(ValueList<ChartCandle> candles, int fakeCandlesCount, double totalVolume) {
        candleEnds.clear();

        int candlesCount = candles.getCount();
        double lastCandleEnd;
        double fixedBarWidth = data.getPixelPerBarRatio();

        // A zero or NaN total leaves no ratio to spread pixels by, so each non-null candle takes
        // the fixed width instead.
        if (Double.isNaN(totalVolume) || Double.compare(totalVolume, 0.0) == 0) {
            populateFixedWidthCandlesEnds(candles, candlesCount, fixedBarWidth);
            return;
        }

        int realCandlesCount = candlesCount - fakeCandlesCount;

        // Real candles share the width left after reserving the fixed width for each trailing
        // empty candle: 800 px with 2 empty candles at 10 px leaves 780, cut to an int.
        int realCandlesPixelWidth = (int) (data.getPixelWidth() - fakeCandlesCount * data.getPixelPerBarRatio());

        lastCandleEnd = populateRealCandlesEnds(candles, totalVolume, realCandlesCount, realCandlesPixelWidth);

        populateFakeCandlesEnds(candles, candlesCount, realCandlesCount, lastCandleEnd, fixedBarWidth);
    }

    private void populateFixedWidthCandlesEnds(ValueList<ChartCandle> candles, int candlesCount, double barWidth) {
        // Ends accumulate from 0 and skip null candles.
        double candleEnd = 0;
        for (int i = 0; i < candlesCount; i++) {
            if (candles.getElement(i) != null) {
                candleEnd += barWidth;
                candleEnds.add(candleEnd);
            }
        }
    }

    private double populateRealCandlesEnds(ValueList<ChartCandle> candles, double totalVolume, int realCandlesCount, int realCandlesPixelWidth) {
        double volume = 0;
        double candleEnd = 0;
        // Pixels per unit of volume; each end is the running volume times this ratio, so the last
        // real candle ends at the full real width, and volumes 1 and 3 over 400 px end at 100 and
        // 400.
        double pixelsRatio = realCandlesPixelWidth / totalVolume;

        for (int i = 0; i < realCandlesCount; i++) {
            ChartCandle candle = candles.getElement(i);
            if (candle != null) {
                volume += candle.getOhlc().getVolumeAsDouble();
                candleEnd = volume * pixelsRatio;
                candleEnds.add(candleEnd);
            }
        }
        return candleEnd;
    }

    private void populateFakeCandlesEnds(ValueList<ChartCandle> candles, int candlesCount, int realCandlesCount, double lastCandleEnd, double fixedBarWidth) {
        // Trailing empty candles continue from the last real end in fixed-width steps.
        for (int i = realCandlesCount; i < candlesCount; i++) {
            if (candles.getElement(i) != null) {
                lastCandleEnd += fixedBarWidth;
                candleEnds.add(lastCandleEnd);
            }
        }
    }
}
