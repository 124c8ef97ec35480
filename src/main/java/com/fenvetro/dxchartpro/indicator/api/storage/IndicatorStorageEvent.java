package com.fenvetro.dxchartpro.indicator.api.storage;

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorFactory;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * An event notifying changes in a {@link IndicatorStorage}
 */
public interface IndicatorStorageEvent {

  /**
   * @return true if it is {@link IndicatorAddedEvent}
   */
  boolean isIndicatorAddedEvent();


  /**
   * @return true if it is {@link IndicatorRemovedEvent}
   */
  boolean isIndicatorRemovedEvent();


  /**
   * Casts this wrapper to {@link IndicatorAddedEvent}
   */
  default @NotNull IndicatorAddedEvent asScriptAddedEvent() {
    // Throws ClassCastException unless isIndicatorAddedEvent() is true, so check that first.
    return  (IndicatorAddedEvent) this;
  }

  /**
   * Casts this wrapper to {@link IndicatorRemovedEvent}
   */
  default @NotNull IndicatorRemovedEvent asScriptRemovedEvent() {
    // Throws ClassCastException unless isIndicatorRemovedEvent() is true.
    return  (IndicatorRemovedEvent) this;
  }


  /**
   * Creates indicator added event wrapper from collection of {@link IndicatorCalculatorFactory}
   */
  static @NotNull IndicatorAddedEvent indicatorAddedEvent(@NotNull Collection<IndicatorCalculatorFactory> addedIndicators){
    // Keys come from each descriptor's id; two factories with the same id make toMap throw
    // IllegalStateException, and a null factory fails on getDescriptor.
    Map<String, IndicatorCalculatorFactory> indicatorMap = addedIndicators.stream()
      .collect(Collectors.toMap(indicator -> indicator.getDescriptor().getId(), Function.identity()));

    // An empty collection gives an event with no added ids.
    return new IndicatorAddedEventImpl(indicatorMap);
  }

  /**
   * Creates indicator added event wrapper from map [indicatorId -> {@link IndicatorCalculatorFactory}]
   */
  static @NotNull IndicatorAddedEvent indicatorAddedEvent(@NotNull Map<String, IndicatorCalculatorFactory> addedIndicators){
    // The caller's map is used directly, so its keys are assumed to be the factory ids.
    return new IndicatorAddedEventImpl(addedIndicators);
  }
}
