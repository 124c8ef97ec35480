package com.fenvetro.dxchartpro.indicator.api.storage;

import io.reactivex.rxjava3.core.Observable;

/**
 * Manages and stores indicator calculator factories.
 * Changes(addition, removal) of indicator factories are notified to observers
 */
public interface IndicatorStorage {
  /**
   * Each emission is either an added or a removed event.
   */
  Observable<IndicatorStorageEvent> observe();
}
