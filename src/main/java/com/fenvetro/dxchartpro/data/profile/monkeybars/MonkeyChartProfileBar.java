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
 * Bar gathers all data for Monkey Bars.
 */
public class MonkeyChartProfileBar extends ChartProfileBar {

    private static final Logger log = LoggerFactory.getLogger(MonkeyChartProfileBar.class);

    private final ISimpleSeries<Double> timeInterval;
    private final List<MonkeyProfileItem> items = new ArrayList<>();

    public MonkeyChartProfileBar(ISimpleSeries<Double> timeInterval) {
        this.timeInterval = timeInterval;
    }

    @Override
    public void addValue(int index, double value) {
        // Consecutive values in the same interval share one item, so the item count equals the
        // number of interval changes seen in order.
        int intervalIndex = calcInterval(index);
        if (items.isEmpty() || items.get(items.size() - 1).getIntervalIndex() != intervalIndex) {
            items.add(new MonkeyProfileItem(intervalIndex, index));
        }
    }

    private int calcInterval(int index) {
        // Interval values are 1-based; a stored 3.0 maps to interval index 2, and anything below
        // 1.0 is rejected.
        int intervalIndex = timeInterval.get(index).intValue() - 1;
        if (intervalIndex < 0) {
            throw new IllegalArgumentException("TimeInterval argument must be positive.");
        }
        return intervalIndex;
    }

    @Override
    public void removeValue(int index, double value) {
        if (items.isEmpty()) {
            log.error("Trying to remove {} bar from empty MonkeyChartProfileBar", index);
            return;
        }
        int interval = calcInterval(index);
        // If the previous index lies in the same interval, the item is still needed and is kept;
        // index 0 has no previous index, so its item is always the only one for the interval.
        if (index == 0 || calcInterval(index - 1) != interval) { // removed value was the only one in its interval
            // Searching from the end finds the most recent item for the interval, which is the one
            // added last for it.
            ListIterator<MonkeyProfileItem> it = items.listIterator(items.size());
            while (it.hasPrevious()) {
                MonkeyProfileItem item = it.previous();
                if (item.getIntervalIndex() == interval) {
                    it.remove();
                    return;
                }
            }
            // Reached only when no item matches the interval; the list is left unchanged.
            log.error("Cannot find bar {} to remove from MonkeyChartProfileBar", index);
        }
    }

    @Override
    public double getValue() {
        // The bar value is the number of interval items, not a sum of the added values.
        return items.size();
    }

    public List<MonkeyProfileItem> getItems() {
        return items;
    }

    @Data
    public static class MonkeyProfileItem {
        private final int intervalIndex;
        private final int candleIndex;
    }

}
