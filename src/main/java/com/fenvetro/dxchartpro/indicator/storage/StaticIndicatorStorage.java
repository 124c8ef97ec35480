/*
 * Serves a fixed set of indicator factories, given at construction, to each subscriber as one
 * added event.
 */
package com.fenvetro.dxchartpro.indicator.storage;

import com.fenvetro.dxchartpro.indicator.api.IndicatorCalculatorFactory;
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorage;
import com.fenvetro.dxchartpro.indicator.api.storage.IndicatorStorageEvent;

import io.reactivex.rxjava3.core.Observable;

import java.util.Collection;

import lombok.NonNull;

/**
 * Just a static {@link IndicatorStorage}. Emits its fixed indicators once as an added event.
 */
public final class StaticIndicatorStorage implements IndicatorStorage {
    @NonNull
    private final Collection<IndicatorCalculatorFactory> indicators;

    public StaticIndicatorStorage(@NonNull Collection<IndicatorCalculatorFactory> indicators) {
        this.indicators = indicators;
    }

    @Override
    public Observable<IndicatorStorageEvent> observe() {
        // fromCallable builds the event on each subscription, so every subscriber gets one added
        // event, then completion.
        return Observable.fromCallable(() -> IndicatorStorageEvent.indicatorAddedEvent(
            indicators
        ));
    }
}
