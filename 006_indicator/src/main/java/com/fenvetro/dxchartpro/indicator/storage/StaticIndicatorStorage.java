/*
 * Serves a fixed set of indicator calculator factories, given at construction, to each subscriber
 * as one added event.
 */
package com.fenvetro.dxchartpro.indicator.storage;

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorFactory;
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorage;
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorageEvent;

import io.reactivex.Observable;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public final class StaticIndicatorStorage implements IndicatorStorage {

    /**
     * Lombok's generated constructor throws NullPointerException for a null collection.
     */
    @NonNull
    private final Collection<IndicatorCalculatorFactory> indicators;

    @Override
    public Observable<IndicatorStorageEvent> observe() {
        // The event is built anew on each subscription, emitted once, then the stream completes.
        return Observable.fromCallable(() -> IndicatorStorageEvent.indicatorAddedEvent(indicators));
    }
}
