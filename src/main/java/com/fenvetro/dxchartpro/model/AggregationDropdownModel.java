/*
 * Builds dropdown items from a chart's supported aggregations, sorted and deduplicated once in the
 * constructor, and picks a default near five minutes; the getters just return these stored
 * results.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.api.chart.ChartSpecification;
import com.fenvetro.dxchartpro.api.data.Aggregation;
import com.dxfeed.event.candle.CandleType;

import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public class AggregationDropdownModel implements DropdownModel<Aggregation> {
    private static final Aggregation DEFAULT = Aggregation.valueOf(5.0, CandleType.MINUTE);

    private final Aggregation defaultValue;
    private final Aggregation[] aggregations;

    public AggregationDropdownModel(ChartSpecification chartSpecification) {
        // Orders by candle type, then by numeric value; aggregations equal on both collapse into
        // one entry.
        SortedSet<Aggregation> aggregations = new TreeSet<>(Comparator.comparing((Aggregation a) -> a.getCandlePeriod().getType())
            .thenComparingDouble(a -> a.getCandlePeriod().getValue()));
        aggregations.addAll(chartSpecification.getSupportedAggregations());
        this.aggregations = new Aggregation[aggregations.size()];
        SortedSet<Aggregation> tailSet = aggregations.tailSet(DEFAULT);
        // Picks the first entry at or after five minutes, so 1m, 5m, 15m gives 5m; if all sort
        // earlier, the last is used.
        defaultValue = tailSet.isEmpty() ? aggregations.last() : tailSet.first();
        aggregations.toArray(this.aggregations);
    }

    @Override
    public Aggregation[] getItems() {
        return aggregations;
    }

    @Override
    public Aggregation getDefaultItem() {
        return defaultValue;
    }
}
