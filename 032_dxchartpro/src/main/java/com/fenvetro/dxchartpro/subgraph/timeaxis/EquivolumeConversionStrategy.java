/*
 * Lays out visible bars horizontally with widths proportional to their volume, on top of the
 * fixed-step layout it extends. recalculateCandles fills candleEnds with the cumulative right edge
 * of each visible candle. A listener on ChartData reruns it when data, viewport, zoom or pixel
 * width change, and cleanup detaches that listener. Pixel-to-bar lookups binary-search the list,
 * and positions beyond it fall back to fixed steps of pixelPerBarRatio.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandleImpl;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EquivolumeConversionStrategy extends FixedStepConversionStrategy {

    /**
     * Right pixel edge of each visible candle in order, ascending; null candles are skipped and
     * get no entry.
     */
    private final List<Integer> candleEnds = new ArrayList<>();
    private final ModelListener<ChartRuntimeEvent> dataListener = initDataListener();

    /**
     * Must be called when the strategy is dropped, or the data model keeps the listener.
     */
    @Override
    public void cleanup() {
        data.removeModelListener(dataListener);
    }

    /**
     * Returns the bar's left edge, where the fixed-step parent returns its centre.
     */
    @Override
    public double getConversionStartPixel(int bar) {
        return convertBarStartToPixels(bar);
    }

    public EquivolumeConversionStrategy(ChartData<?> data) {
        super(data);
        data.addModelListener(dataListener);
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
            default:
                // nothing to do here
            }
        };
    }

    /**
     * A bar starts where the previous one ends; bar 0 gets the fixed-step start of 0.
     */
    @Override
    public double convertBarStartToPixels(int bar) {
        return getCandleEnd(bar - 1);
    }

    private double getCandleEnd(int index) {
        if (index < 0) {
            return super.convertBarStartToPixels(index + 1);
        }
        int candleCount = candleEnds.size();
        // Past the known candles, fixed-width steps are added to the last end: with three ends,
        // the last at 300, and a ratio of 10, index 4 gives 300 + 2 * 10 = 320.
        if (candleCount <= index) {
            int lastCandleEnd = candleCount > 0 ? candleEnds.get(candleCount - 1) : 0;
            return lastCandleEnd + (index - candleCount + 1) * data.getPixelPerBarRatio();
        }
        return candleEnds.get(index);
    }

    @Override
    public int convertPixelToBarIndex(int pixel) {
        // do not use equivolume conversion for out-of-chart pixels
        if (pixel < 0 || candleEnds.isEmpty() || pixel > candleEnds.get(candleEnds.size() - 1)) {
            return super.convertPixelToBarIndex(pixel);
        }
        // An exact match means the pixel is the right edge of that candle; otherwise the insertion
        // point is the first candle ending past the pixel, so with ends 75, 225, 300 the pixel 100
        // maps to index 1.
        int index = Collections.binarySearch(candleEnds, pixel);
        if (index < 0) {
            index = -(index + 1);
        }
        return index;
    }

    @Override
    public int convertPixelToBarIndexWithOffset(int pixel) {
        return convertPixelToBarIndex(pixel);
    }

    /**
     * bar is a global index and is shifted by startIndex to a visible one; the result is the
     * fraction across the candle, so a start of 75, an end of 225 and pixel 150 give 0.5.
     */
    @Override
    public double getPixelToTimeRatio(int pixel, int bar) {
        double candleStart = convertBarStartToPixels(bar - data.getStartIndex());
        double candleEnd = convertBarStartToPixels(bar + 1 - data.getStartIndex());
        return (pixel - candleStart) / (candleEnd - candleStart);
    }

    /**
     * The first pass counts NaN candles and sums volume; the second turns running volume into
     * pixel edges.
     */
    private void recalculateCandles() {
        long totalVolume = 0;
        int fakeCandlesStartIndex = 0;
        ValueList<ChartCandle> visibleCandles = data.getVisibleCandles();
        for (int i = 0; i < visibleCandles.getCount(); i++) {
            ChartCandle candle = visibleCandles.getElement(i);
            if (candle == null) continue;
            if (ChartCandleImpl.NAN_CANDLE.equals(candle.getOhlc())) {
                fakeCandlesStartIndex++;
            }
            totalVolume += candle.getOhlc().getVolume();
        }

        candleEnds.clear();
        long volume = 0;
        int candleEnd = 0;
        // The NaN candles are given fixed-width slots at the end, so only the remaining width is
        // split by volume.
        int realCandlesPixelWidth = (int) (data.getPixelWidth() - fakeCandlesStartIndex * data.getPixelPerBarRatio());
        int realVisibleCandleCount = visibleCandles.getCount() - fakeCandlesStartIndex;
        for (int i = 0; i < visibleCandles.getCount(); i++) {
            ChartCandle candle = visibleCandles.getElement(i);
            if (candle == null) continue;

            // Among real candles the edge is the width times the running share of volume: a width
            // of 300 and volumes 100, 200 and 100 give ends 75, 225 and 300.
            if (i < realVisibleCandleCount) {
                volume += candle.getOhlc().getVolume();
                double volumeRatio = (double) volume / totalVolume;
                candleEnd = (int) (realCandlesPixelWidth * volumeRatio);
            } else {
                // The remaining slots step by pixelPerBarRatio from the last edge.
                candleEnd += data.getPixelPerBarRatio();
            }
            candleEnds.add(candleEnd);
        }
    }
}
