/*
 * Immutable key for an indicator run with particular input values. Lombok @Value gives equals and
 * hashCode over the id and the input map, so two subscriptions to the same indicator with equal
 * inputs produce equal keys. The constructor is private, so keys come only from the two factory
 * methods.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorInputDescription;

import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;
import org.jetbrains.annotations.NotNull;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
class ParametrizedIndicatorKey {
    @NotNull IndicatorId indicatorId;
    @NotNull Map<String, ?> inputValues;

    public static ParametrizedIndicatorKey create(@NotNull IndicatorId indicatorId) {
        // A key with no inputs equals only other keys for the same id that also have empty inputs.
        return new ParametrizedIndicatorKey(indicatorId, Collections.emptyMap());
    }

    public @NotNull
    static ParametrizedIndicatorKey create(@NotNull ChartlessIndicatorSubscription chartlessIndicatorSubscription) {
        IndicatorId indicatorId = IndicatorId.create(chartlessIndicatorSubscription);
        // Input values keyed by input id instead of input description.
        Map<String, ?> inputValues = (Map) chartlessIndicatorSubscription.getInputValues().entrySet().stream()
                .collect(Collectors.collectingAndThen(
                        Collectors.toMap(
                                entry -> ((IndicatorInputDescription) entry.getKey()).getId(),
                                Map.Entry::getValue),
                        Collections::unmodifiableMap));
        return new ParametrizedIndicatorKey(indicatorId, inputValues);
    }
}
