/*
 * Identifies an indicator by its package id and indicator id, with Lombok's @Value giving
 * immutability and equality over both, so it suits map keys.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;

import lombok.Value;

import org.jetbrains.annotations.NotNull;

@Value
public class IndicatorId {

    @NotNull
    private String packageId;

    @NotNull
    private String indicatorId;

    public static @NotNull
    IndicatorId create(@NotNull ChartlessIndicatorSubscription chartlessIndicatorSubscription) {
        // Reads both ids from the subscription's pack and indicator.
        return new IndicatorId(
                chartlessIndicatorSubscription.getPack().getId(),
                chartlessIndicatorSubscription.getIndicator().getId()
        );
    }
}
