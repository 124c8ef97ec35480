/*
 * Builds a ChartlessIndicatorSubscription from an indicator, input values keyed by input id, plot
 * ids and an order. Setters return the builder for chaining. Ids stay as plain strings until
 * toSubscription resolves them against the chosen indicator, so the indicator must be set before
 * that call.
 */
package com.fenvetro.dxchartpro.indicator.api;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Util builder for the building {@link ChartlessIndicatorSubscription}.
 */
public class ChartlessIndicatorSubscriptionBuilder {
    private IndicatorDescription indicator;
    /**
     * Stays -1 unless setOrder is called; toSubscription passes it on unchanged.
     */
    private int order = -1;
    private final Map<String, Object> inputValues = new HashMap<>();
    private final Collection<String> plotIds = new HashSet<>();
    private final IndicatorPackageDescription pack;

    public ChartlessIndicatorSubscriptionBuilder(IndicatorPackageDescription pack) {
        this.pack = pack;
    }

    public ChartlessIndicatorSubscriptionBuilder setIndicator(IndicatorDescription indicator) {
        this.indicator = indicator;
        return this;
    }

    public ChartlessIndicatorSubscriptionBuilder setIndicator(String id) {
        // Looks the id up in the package given to the constructor.
        return setIndicator(pack.findIndicator(id));
    }

    public <T> ChartlessIndicatorSubscriptionBuilder addInputValue(IndicatorMetadata input, T value) {
        return addInputValue(input.getId(), value);
    }

    public ChartlessIndicatorSubscriptionBuilder addInputValue(String inputId, Object value) {
        // Adding the same input id twice keeps only the last value.
        inputValues.put(inputId, value);
        return this;
    }

    public ChartlessIndicatorSubscriptionBuilder addPlot(IndicatorPlotDescription plot) {
        return addPlot(plot.getId());
    }

    public ChartlessIndicatorSubscriptionBuilder addPlot(String plotId) {
        // Adding a plot id twice stores it once, because the ids are kept in a set.
        plotIds.add(plotId);
        return this;
    }

    public ChartlessIndicatorSubscriptionBuilder setOrder(int order) {
        this.order = order;
        return this;
    }

    public ChartlessIndicatorSubscription toSubscription() {
        // Builds a fresh map keyed by input description, so later builder calls do not change a
        // subscription already returned.
        Map<IndicatorInputDescription<?>, Object> inputValues = new HashMap<>();
        for (Map.Entry<String, Object> e : this.inputValues.entrySet()) {
            // If no indicator was set, this call throws a NullPointerException as soon as any
            // input value has been added.
            inputValues.put(indicator.findInput(e.getKey()), e.getValue());
        }

        Set<IndicatorPlotDescription> plots = new HashSet<>();
        for (String plotId : plotIds) {
            plots.add(indicator.findPlot(plotId));
        }

        ChartlessIndicatorSubscription subscription = new ChartlessIndicatorSubscription(pack, indicator, inputValues, plots);
        subscription.setOrder(order);
        return subscription;
    }

}
