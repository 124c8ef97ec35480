package com.fenvetro.dxchartpro.indicator.api.storage;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The event notifying that some indicators has been removed from the {@link IndicatorStorage }
 */
public interface IndicatorRemovedEvent extends IndicatorStorageEvent {

  /**
   * Mirrors IndicatorAddedEvent, so exactly one check is true for any event.
   */
  @Override
  default boolean isIndicatorAddedEvent() {
    return false;
  }

  @Override
  default boolean isIndicatorRemovedEvent() {
    // Callers rely on this before calling asScriptRemovedEvent.
    return true;
  }

  /**
   * Retrieves  set of removed indicators ids
   *
   * @return set of removed indicators ids
   */
  @NotNull Set<String> getRemovedIndicators();

}
