/*
 * Converts between bar indices, pixel positions and candle timestamps along a chart's time axis. A
 * strategy does the bar-to-pixel work and is chosen by the equivolume flag. It is rebuilt whenever
 * the chart type changes. Time conversions find the two candles around a time and interpolate
 * linearly between them, and they extrapolate by the timeframe period beyond either end. Bar
 * indices here are relative to the data start index, while candle lookups use absolute indices.
 */
package com.fenvetro.dxchartpro.subgraph.timeaxis;

import com.fenvetro.dxchartpro.event.ConfigurationEvent;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;

/**
 * A helper class capable of converting coordinates and time.
 */

public class TimeAxisConverter {
    private final ChartData<?> data;
    private final ValueList<ChartCandle> candles;
    private final ChartConfiguration configuration;

    private TimeConversionStrategy conversionStrategy;

    public TimeAxisConverter(ChartModel<?, ?> model) {
        this.data = model.getData();
        this.candles = data.getAllCandles();
        this.configuration = model.getConfiguration();
        // Only chart type changes rebuild the strategy, so it follows the equivolume setting
        // without reacting to other configuration events.
        configuration.addModelListener(event -> {
            if (event.getType() == ConfigurationEvent.Type.CHARTTYPE_CHANGED) {
                updateConversionStrategy();
            }
        });
        // The strategy must exist before any conversion runs; otherwise every delegating call
        // would hit a null field.
        updateConversionStrategy();
    }

    private void updateConversionStrategy() {
        if (conversionStrategy != null) {
            // The old strategy is cleaned up before it is replaced, so only one strategy stays
            // attached to the data.
            conversionStrategy.cleanup();
        }
        conversionStrategy = configuration.isEquivolumeEnabled() ? new EquivolumeConversionStrategy(data) :
                new FixedStepConversionStrategy(data);
    }

    // Base methods
    public double convertBarMedianToPixels(int bar) {
        double fromPixels = convertBarStartToPixels(bar);
        double toPixels = convertBarEndToPixels(bar);
        return (fromPixels + toPixels) / 2;
    }

    public double convertBarStartToPixels(int bar) {
        return conversionStrategy.convertBarStartToPixels(bar);
    }

    public double convertBarEndToPixels(int bar) {
        // A bar ends where the next bar starts, so bar widths come entirely from the strategy's
        // spacing.
        return convertBarStartToPixels(bar + 1);
    }

    public int convertPixelToBarIndex(int pixel) {
        return conversionStrategy.convertPixelToBarIndex(pixel);
    }

    public long convertPixelsToTime(double pixels) {
        int startIndex = data.getStartIndex();
        int index = conversionStrategy.convertPixelToBarIndexWithOffset((int) Math.round(pixels));
        // The strategy yields an index relative to the start index, and adding the start index
        // gives the absolute candle index.
        index += startIndex;
        if (index < 0) {
            // To the left of the first candle, the time is extrapolated from candle 0 by a shift
            // in bars times the period length.
            return calculateTime(0, pixels / getStep() - 0.5 + startIndex);
        }
        int count = candles.getCount();
        // The last candle has no successor to interpolate towards, so time is extrapolated from it
        // instead.
        if (index >= count - 1) {
            return calculateTime(count - 1, pixels / getStep() + 0.5 + startIndex - count);
        }
        long fromTime = getCandleTime(index);
        long toTime = getCandleTime(index + 1);
        double ratio = conversionStrategy.getPixelToTimeRatio(pixels, index);
        // For example, fromTime 1000, toTime 2000 and ratio 0.25 give 1250.
        return (long) (fromTime + ratio * (toTime - fromTime));
    }

    private long calculateTime(int index, double shift) {
        return (long) (getCandleTime(index) + shift * getMillis());
    }

    private long getCandleTime(int i) {
        return candles.getElement(i).getTime();
    }

    public int getLastVisibleCandlePosition() {
        return (int) convertBarEndToPixels(data.getVisibleCandles().getCount() - 1);
    }

    // Time <-> Pixels
    public int convertTimeToPixels(long time) {
        return (int) Math.round(convertTimeToPixelsAsDouble(time));
    }

    public double convertTimeToPixelsAsDouble(long time) {
        int count = candles.getCount();
        if (count <= 0) {
            // With no candles, a far off-screen sentinel is returned instead of a position.
            return Integer.MIN_VALUE;
        }
        int startIndex = data.getStartIndex();
        long startCandleTime = getCandleTime(0);
        if (startCandleTime > time) {
            return -getStep() * (-0.5 + startIndex + (startCandleTime - time) / getMillis());
        }
        long endCandleTime = getCandleTime(count - 1);
        if (endCandleTime < time) {
            return getStep() * ((count - startIndex - 0.5 + (time - endCandleTime) / getMillis()));
        }
        int from = 0;
        int to = count - 1;
        // Binary search keeps candle(from) at or before the time, narrowing until from and to are
        // adjacent.
        while (from + 1 < to) {
            int next = (from + to) / 2;
            if (getCandleTime(next) <= time) {
                from = next;
            } else {
                to = next;
            }
        }
        long fromTime = getCandleTime(from);
        long toTime = getCandleTime(to);
        // The index is converted back to a relative index for the strategy.
        from = from - startIndex;
        double start = conversionStrategy.getConversionStartPixel(from);
        double fromPixels = convertBarStartToPixels(from);
        double toPixels = convertBarEndToPixels(from);
        // Equal timestamps give a ratio of 0, which avoids division by zero.
        double ratio = toTime != fromTime ? (time - fromTime) / (double) (toTime - fromTime) : 0;
        return start + (ratio * (toPixels - fromPixels));
    }

    private double getMillis() {
        return configuration.getTimeFrame().getAggregation().getPeriodIntervalMillis();
    }

    public double getStep() {
        return data.getPixelPerBarRatio();
    }
    public ChartData<?> getData() {
        return data;
    }
}
