/*
 * Immutable value key for one parametrized indicator subscription, made of the subscription UUID,
 * the indicator id and the input values keyed by input id. Two keys are equal only if all three
 * parts are equal, with the input maps compared by content.
 */
package com.fenvetro.dxchartpro.indicator.service;

import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class ParametrizedIndicatorKey {
    @NotNull
    private final UUID subscriptionUUID;
    @NotNull
    private final IndicatorId indicatorId;
    @NotNull
    private final Map<String, ?> inputValues;

    /**
     * Rejects null parts, so the null branches in equals and hashCode are never taken.
     */
    private ParametrizedIndicatorKey(@NotNull final UUID subscriptionUUID, @NotNull final IndicatorId indicatorId,
                                     @NotNull final Map<String, ?> inputValues) {
        if (subscriptionUUID == null)
            throw new NullPointerException("subscriptionUUID is marked non-null but is null");
        if (indicatorId == null)
            throw new NullPointerException("indicatorId is marked non-null but is null");
        if (inputValues == null)
            throw new NullPointerException("inputValues is marked non-null but is null");
        this.subscriptionUUID = subscriptionUUID;
        this.indicatorId = indicatorId;
        this.inputValues = inputValues;
    }

    public UUID getSubscriptionUUID() {
        return subscriptionUUID;
    }

    public IndicatorId getIndicatorId() {
        return indicatorId;
    }

    public Map<String, ?> getInputValues() {
        return inputValues;
    }

    /**
     * Key with no inputs, for callers that have only the UUID and the indicator id.
     */
    public static ParametrizedIndicatorKey create(@NotNull UUID uuid, @NotNull final IndicatorId indicatorId) {
        return new ParametrizedIndicatorKey(uuid, indicatorId, Collections.emptyMap());
    }

    @NotNull
    public static ParametrizedIndicatorKey create(@NotNull final ChartlessIndicatorSubscription chartlessIndicatorSubscription) {
        final IndicatorId indicatorId = IndicatorId.create(chartlessIndicatorSubscription);

        // Collectors.toMap throws IllegalStateException when two descriptors share an id and
        // NullPointerException for a null input value. The map is wrapped read-only, so the key
        // cannot change after it is hashed.
        final Map<String, ?> inputMap = chartlessIndicatorSubscription
            .getInputValues()
            .entrySet()
            .stream()
            .collect(Collectors.collectingAndThen(
                Collectors.toMap(e -> e.getKey().getId(), Map.Entry::getValue),
                Collections::unmodifiableMap
            ));
        return new ParametrizedIndicatorKey(chartlessIndicatorSubscription.getId(), indicatorId, inputMap);
    }

    /**
     * Compares UUID, indicator id and inputs: keys with the same UUID and id and inputs
     * {period=14} are equal, while {period=20} makes them differ.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (!(o instanceof ParametrizedIndicatorKey))
            return false;
        final ParametrizedIndicatorKey other = (ParametrizedIndicatorKey) o;
        final Object this$subscriptionUUID = this.getSubscriptionUUID();
        final Object other$subscriptionUUID = other.getSubscriptionUUID();
        if (this$subscriptionUUID == null ? other$subscriptionUUID != null : !this$subscriptionUUID.equals(other$subscriptionUUID))
            return false;
        final Object this$indicatorId = this.getIndicatorId();
        final Object other$indicatorId = other.getIndicatorId();
        if (this$indicatorId == null ? other$indicatorId != null : !this$indicatorId.equals(other$indicatorId))
            return false;
        final Object this$inputValues = this.getInputValues();
        final Object other$inputValues = other.getInputValues();
        if (this$inputValues == null ? other$inputValues != null : !this$inputValues.equals(other$inputValues))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $subscriptionUUID = this.getSubscriptionUUID();
        result = result * PRIME + ($subscriptionUUID == null ? 43 : $subscriptionUUID.hashCode());
        final Object $indicatorId = this.getIndicatorId();
        result = result * PRIME + ($indicatorId == null ? 43 : $indicatorId.hashCode());
        final Object $inputValues = this.getInputValues();
        result = result * PRIME + ($inputValues == null ? 43 : $inputValues.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ParametrizedIndicatorKey(indicatorId=" + this.getIndicatorId() + ", inputValues=" + this.getInputValues() + ")";
    }
}
