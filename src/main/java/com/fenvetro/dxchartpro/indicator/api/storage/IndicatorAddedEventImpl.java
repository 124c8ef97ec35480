/*
 * Backs an added-indicators event with a map from indicator id to calculator factory; both
 * accessors read the stored map directly, so later changes to that map show through.
 */
package com.fenvetro.dxchartpro.indicator.api.storage;

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorFactory;

import java.util.Map;
import java.util.Set;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IndicatorAddedEventImpl implements IndicatorAddedEvent {

  @NonNull
  private final Map<String, IndicatorCalculatorFactory> addedIndicators;

  @Override
  public @NotNull Set<String> getAddedIndicators() {
    // Returns the map's live key view, not a copy.
    return addedIndicators.keySet();
  }

  @Override
  public @Nullable IndicatorCalculatorFactory getIndicator(@NotNull String indicatorId) {
    return addedIndicators.get(indicatorId);
  }

  /**
   * Lombok's NonNull makes a null map fail here with a NullPointerException.
   */
  public IndicatorAddedEventImpl(@NonNull Map<String, IndicatorCalculatorFactory> addedIndicators) {
    this.addedIndicators = addedIndicators;
  }
}
