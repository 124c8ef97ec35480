/*
 * Builds one price bar's list of time-interval items. Each added candle is mapped through the
 * injected series to a zero-based interval, and a new item is appended only when that interval
 * differs from the last item's, so a run of candles in one interval leaves a single item holding
 * the run's first candle. Removal drops the item for a candle's interval unless the previous
 * candle shares it. The bar's value is the item count, and the live item list is read when a
 * profile value fills.
 */
package com.fenvetro.dxchartpro.data.profile.monkeybars;

import com.fenvetro.dxchartpro.data.profile.ChartProfileBar;
import com.fenvetro.dxchartpro.data.profile.ISimpleSeries;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TPO chart profile bar
 */
public class MonkeyChartProfileBar extends ChartProfileBar {

    private static final Logger log = LoggerFactory.getLogger(MonkeyChartProfileBar.class);

    /**
     * Series of one-based interval numbers per candle index, read on every add and remove.
     */
    private final ISimpleSeries<Double> timeInterval;

    private final List<MonkeyProfileItem> items = new ArrayList<>();

    public MonkeyChartProfileBar(ISimpleSeries<Double> timeInterval) {
        this.timeInterval = timeInterval;
    }

    @Override
    public void addValue(int candleIndex, double ignore) {
        int intervalIndex = calcInterval(candleIndex);

        // Example: candles 5, 6, 7 with series values 1, 1, 2 give items (0, 5) and (1, 7); the
        // volume argument is not used.
        if (items.isEmpty() || items.get(items.size() - 1).getIntervalIndex() != intervalIndex) {
            items.add(new MonkeyProfileItem(intervalIndex, candleIndex));
        }
    }

    /**
     * Truncates the series value and shifts it down by one, so 2.7 gives 1; series values below 1
     * throw.
     */
    private int calcInterval(int candleIndex) {
        int intervalIndex = timeInterval.get(candleIndex).intValue() - 1;

        if (intervalIndex < 0) {
            throw new IllegalArgumentException("TimeInterval argument must be positive.");
        }

        return intervalIndex;
    }

    @Override
    public void removeValue(int index, double ignore) {
        if (items.isEmpty()) {
            log.error("Trying to remove {} bar from empty MonkeyChartProfileBar", index);
            return;
        }

        // The previous candle is only looked up when index is above 0, so the series is never
        // asked for index -1.
        int interval = calcInterval(index);
        if (index > 0 && calcInterval(index - 1) == interval) {
            // the previous candle is in the same interval, so the item for that interval stays
            return;
        }

        // Searching from the end means the most recently added item for that interval is the one
        // removed.
        ListIterator<MonkeyProfileItem> it = items.listIterator(items.size());

        while (it.hasPrevious()) {
            MonkeyProfileItem item = it.previous();
            if (item.getIntervalIndex() == interval) {
                it.remove();
                return;
            }
        }

        log.error("Cannot find bar {} to remove from MonkeyChartProfileBar", index);
    }

    /**
     * The general size of the bar in characters
     */
    @Override
    public double getValue() {
        return items.size();
    }


    public List<MonkeyProfileItem> getItems() {
        return items;
    }

    @Data
    public static class MonkeyProfileItem {

        private final int intervalIndex;
        private final int candleIndex;

        public MonkeyProfileItem(int intervalIndex, int candleIndex) {
            this.intervalIndex = intervalIndex;
            this.candleIndex = candleIndex;
        }

        public int getIntervalIndex() {
            return intervalIndex;
        }

        public int getCandleIndex() {
            return candleIndex;
        }
    }

}
