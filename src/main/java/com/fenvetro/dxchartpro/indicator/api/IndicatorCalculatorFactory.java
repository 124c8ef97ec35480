package com.fenvetro.dxchartpro.indicator.api;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * API object factory that creates indicator computation objects.
 */
public interface IndicatorCalculatorFactory {
    /**
     * Returns a descriptor for an indicator that will be created with this factory.
     * @return a descriptor for a created indicator.
     */
    @NotNull
    IndicatorDescription getDescriptor();
    /**
     * Creates a new calculator instance for each particular invocation.
     * @param inputValues values of the indicator's {@link IndicatorInputDescription input}s,
     *                     may be {@code null}.
     * @param runtime a context from the chart for processing inputs, outputs of the indicator or constructing
     *                indicators with referenced inputs, may be {@code null}.
     *
     * @return a new calculator.
     */
    @NotNull
    IndicatorCalculator createCalculator(@Nullable Map<String, ?> inputValues, @Nullable Object runtime);
}
