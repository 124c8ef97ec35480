/*
 * Supplies dropdown choices: the chart specification's supported aggregations, sorted by candle
 * type and then by period value, together with a default item picked from them.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.chart.ChartSpecification;
import com.fenvetro.dxchartpro.data.Aggregation;
import com.dxfeed.event.candle.CandleType;

import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public class AggregationDropdownModel implements DropdownModel<Aggregation> {

    private static final Aggregation DEFAULT = Aggregation.valueOf(5.0, CandleType.MINUTE);

    private final Aggregation defaultValue;
    private final Aggregation[] aggregations;

    public AggregationDropdownModel(ChartSpecification chartSpecification) {
        // The TreeSet drops any aggregation that compares equal under this order, so each type and
        // value pair appears once.
        SortedSet<Aggregation> aggregations = new TreeSet<>(Comparator.comparing((Aggregation a) -> a.getCandlePeriod().getType())
                .thenComparingDouble(a -> a.getCandlePeriod().getValue()));
        aggregations.addAll(chartSpecification.getSupportedAggregations());
        this.aggregations = new Aggregation[aggregations.size()];

        // The default is the first aggregation at or after 5 minutes in this order, or the last
        // one if every entry sorts before it. For example, {1m, 15m, 1h} gives 15m and {1m, 2m}
        // gives 2m.
        SortedSet<Aggregation> tailSet = aggregations.tailSet(DEFAULT);
        this.defaultValue = tailSet.isEmpty() ? aggregations.last() : tailSet.first();
        aggregations.toArray(this.aggregations);
    }

    @Override
    public Aggregation[] getItems() {
        // Returns the internal array itself, so a caller that writes into it changes this model's
        // items.
        return aggregations;
    }

    @Override
    public Aggregation getDefaultItem() {
        return defaultValue;
    }
}
