package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.model.ChartData;

/**
 * Static helpers for time and candle lookups; no instances.
 */
public class DrawingUtils {

    /**
     * Checks if the drawing intersects with the given time interval (in any way).
     * Intersection means that at least one end of the interval lies within the drawing's time span or that the
     * interval covers the whole drawing.
     *
     * @param timeStart time start
     * @param timeEnd   time end
     * @return true if the drawing intersects the given time interval
     */
    public static boolean timeIntervalsIntersect(final long timeStart, final long timeEnd,
                                                 final long drawingTimeStart, final long drawingTimeEnd) {
        // Both ends inclusive. Example: interval 5..8 against drawing 8..12 intersects, since 8
        // lies in both.
        return (timeStart >= drawingTimeStart && timeStart <= drawingTimeEnd) ||
                (timeEnd >= drawingTimeStart && timeEnd <= drawingTimeEnd) ||
                (timeStart < drawingTimeStart && timeEnd > drawingTimeEnd);
    }

    /**
     * Converts time points of a drawing (MIN, MAX) to intervals and call {@link #timeIntervalsIntersect(long, long, long, long)}.
     *
     * @param timeStart   time start
     * @param timeEnd     time end
     * @param firstPoint  drawing point 1
     * @param secondPoint drawing point 2
     * @param thirdPoint  drawing point 3
     * @return true if the drawing intersects the given time interval
     */
    public static boolean timeIntervalsIntersect(final long timeStart, final long timeEnd,
                                                 final DrawingPoint firstPoint, final DrawingPoint secondPoint,
                                                 final DrawingPoint thirdPoint) {
        // Points may come in any time order; span runs from the earliest to the latest. An unset
        // point's -1 time pulls the start down to -1.
        final long drawingTimeStart = Math.min(firstPoint.getTime(), Math.min(secondPoint.getTime(), thirdPoint.getTime()));
        final long drawingTimeEnd = Math.max(firstPoint.getTime(), Math.max(secondPoint.getTime(), thirdPoint.getTime()));

        return timeIntervalsIntersect(timeStart, timeEnd, drawingTimeStart, drawingTimeEnd);
    }

    public static boolean timePointInInterval(final long timeStart, final long timeEnd, final long pointTime) {
        return pointTime >= timeStart && pointTime <= timeEnd;
    }

    /**
     * Gets the index of the candle with the given time.
     * If there are several candles with the same time, then an index of the first candle is returned.
     * If there are no such candle, then the index of the closest candle
     * to the given time is returned (index of the next candle if two candles being equidistant).
     *
     * @param data       the chart data
     * @param candleTime time of candle
     * @return the index of candle to which time gravitates to or -1 if there are no candles at all
     */
    public static int getCandleIndexByTime(final ChartData<?> data, final long candleTime) {
        // Assumes candles are sorted by time ascending, as the binary search needs.
        final ValueList<ChartCandle> allCandles = data.getAllCandles();

        int index = binarySearch(allCandles, candleTime);
        if (index >= 0) {
            // The search may land on any of several equal times; step back to the first one.
            while (index > 0) {
                final ChartCandle candle = allCandles.getElement(index - 1);
                if (candle == null || candle.getTime() != candleTime) break;
                index--;
            }

            return index;
        } else {
            // Undo the -(insertion + 1) encoding, leaving the index of the first candle later than
            // candleTime.
            index = -index - 1;
        }

        long prevDiff = Long.MAX_VALUE;
        if (index > 0) {
            final ChartCandle candle = allCandles.getElement(index - 1);
            if (candle != null) {
                prevDiff = candleTime - candle.getTime();
            }
        }

        long nextDiff = Long.MAX_VALUE;
        if (index < allCandles.getCount()) {
            final ChartCandle candle = allCandles.getElement(index);
            if (candle != null) {
                nextDiff = candle.getTime() - candleTime;
            }
        }

        // Happens with no candles, or when the neighbors are null.
        if (prevDiff == Long.MAX_VALUE && nextDiff == Long.MAX_VALUE) {
            return -1;
        }
        // A tie picks the later candle. Example: candles at 10 and 20, time 15, gives diff 5 and
        // 5, so the index of 20.
        return prevDiff < nextDiff ? index - 1 : index;
    }

    private static int binarySearch(ValueList<ChartCandle> candles, long time) {
        int low = 0;
        int high = candles.getCount() - 1;

        while (low <= high) {
            int mid = (low + high) >>> 1;
            var candle = candles.getElement(mid);
            // A null element stops the search with -1, which the caller reads as insertion point
            // 0.
            if (candle == null) return -1;
            long midVal = candle.getTime();

            int cmp = Long.compare(midVal, time);

            if (cmp < 0)
                low = mid + 1;
            else if (cmp > 0)
                high = mid - 1;
            else
                return mid; // key found
        }
        // Same encoding as Arrays.binarySearch: always negative, recovered as -r - 1.
        return -(low + 1);  // key not found.
    }

    private DrawingUtils() {
    }
}
