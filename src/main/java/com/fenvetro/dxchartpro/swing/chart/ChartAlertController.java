/*
 * Merges alerts from per-subscription indicator streams into one shared subject that callers read
 * through getAlertsObservable. registerIndicator returns a lazy Completable. Each subscription to
 * it raises a reference count for its ChartlessIndicatorSubscription key and opens the upstream on
 * the first one. Disposal lowers the count and, at zero, disposes the upstream and removes the map
 * entry. A single lock guards the map and the counts during both registration and disposal.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.indicator.api.Alert;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.InstrumentIndicators;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages a collection of chart alerts from indicators and allows to subscribe to them.
 */
class ChartAlertController {

    private static final Logger log = LoggerFactory.getLogger(ChartAlertController.class);

    private final Observable<Optional<InstrumentIndicators>> instrumentIndicatorsObservable;
    /**
     * A PublishSubject replays nothing, so a subscriber receives only alerts emitted after it
     * subscribes.
     */
    private final Subject<Collection<Alert>> alertSubject = PublishSubject.create();

    private final Lock lock = new ReentrantLock();
    /**
     * Equal subscription parameters map to one entry and therefore share a single upstream
     * subscription.
     */
    private final Map<ChartlessIndicatorSubscription, IndicatorSubscriptionState> indicatorSubscriptionStateMap =
            new HashMap<>();

    /**
     * Get an observable of indicator-sourced alerts
     *
     * @return notifies with a new collection of alerts
     */
    @NotNull
    Observable<Collection<Alert>> getAlertsObservable() {
        return alertSubject;
    }

    /**
     * Registers an indicator subscription for a given chart-less subscription. The subscription is
     * kept until the returned handle {@link Completable} is disposed.
     *
     * @param subscriptionParameters the subscription to register
     * @return a cancellable for the subscription
     */
    @NotNull
    public Completable registerIndicator(@NotNull ChartlessIndicatorSubscription subscriptionParameters) {
        // Work starts only when the Completable is subscribed. The emitter is never completed, so
        // the registration stays active until it is disposed.
        return Completable.create(isDisposed -> {
            lock.lock();
            try {
                IndicatorSubscriptionState state = indicatorSubscriptionStateMap.computeIfAbsent(subscriptionParameters,
                        __ -> new IndicatorSubscriptionState());
                // For example, two registrations of the same key give a count of 2 with one
                // upstream. Disposing one leaves a count of 1 and keeps the upstream open.
                if (state.subscriptionCount == 0)
                    state.subscription = instrumentIndicatorsObservable
                            .switchMap(it -> it
                                    .map(instrumentIndicators -> instrumentIndicators
                                            .getAlertsObservable(subscriptionParameters)
                                            .doOnNext(alertSubject::onNext)
                                            .doOnError(ex -> log.warn("Failed to subscribe to alerts: " + subscriptionParameters, ex))
                                            .onErrorResumeNext(ex -> Observable.empty()))
                                    .orElse(Observable.never()))
                            .subscribe(alerts -> { }, ex -> log.warn("Failed to subscribe to alerts: " + subscriptionParameters, ex));
                state.subscriptionCount++;

                // The cancellable takes the lock again because it runs later, outside the
                // registration's critical section.
                isDisposed.setCancellable(() -> {
                    lock.lock();
                    try {
                        state.subscriptionCount--;
                        if (state.subscriptionCount == 0) {
                            // free resources
                            state.subscription.dispose();
                            state.subscription = null;
                            indicatorSubscriptionStateMap.remove(subscriptionParameters);
                        }
                    } finally {
                        lock.unlock();
                    }
                });
            } finally {
                lock.unlock();
            }
        });
    }

    public ChartAlertController(Observable<Optional<InstrumentIndicators>> instrumentIndicatorsObservable) {
        this.instrumentIndicatorsObservable = instrumentIndicatorsObservable;
    }

    /**
     * Mutable per-key state, read and written only while the lock is held.
     */
    static class IndicatorSubscriptionState {

        private Disposable subscription;
        private int subscriptionCount;

    }

}
