package com.fenvetro.dxchartpro.indicator.api.storage;

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorFactory;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The event notifying that some indicators has been added to the {@link IndicatorStorage }
 */
public interface IndicatorAddedEvent extends IndicatorStorageEvent {

  /**
   * Each subtype answers true to exactly one type check, so callers can branch before using the
   * matching cast in IndicatorStorageEvent.
   */
  @Override
  default boolean isIndicatorAddedEvent() {
    // Must stay true so asScriptAddedEvent casts only events of this type.
    return true;
  }

  @Override
  default boolean isIndicatorRemovedEvent() {
    return false;
  }

  /**
   * Retrieves  set of added indicators ids
   *
   * @return set of added indicators ids
   */
  @NotNull Set<String> getAddedIndicators();


  /**
   * Retrieves {@link IndicatorCalculatorFactory} by its unique id
   *
   * @param indicatorId the unique id of calculator factory
   * @return calculator factory or null when there is no factory for requested id
   */
  @Nullable IndicatorCalculatorFactory getIndicator(@NotNull String indicatorId);

}
