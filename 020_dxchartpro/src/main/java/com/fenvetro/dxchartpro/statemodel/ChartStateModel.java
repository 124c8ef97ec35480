/*
 * Holds chart state as typed properties read and written through ChartStateKey, and notifies
 * listeners of state changes, raised actions and chart data. The default methods turn the listener
 * API into RxJava Observables. Each subscription registers its own listener and removes it when it
 * is unsubscribed.
 */
package com.fenvetro.dxchartpro.statemodel;

import com.fenvetro.dxchartpro.model.ChartData;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

public interface ChartStateModel {
    <T> T getProperty(ChartStateKey<T> key);

    <T> void setProperty(ChartStateKey<T> key, T value);

    void addStateListener(ChartStateListener listener);

    void removeStateListener(ChartStateListener listener);

    /**
     * Nothing is registered until subscription, and each subscriber gets a separate listener.
     */
    default Observable<ChartStateEvent<?>> observeState() {
        return Observable.create(subscriber -> {
            ChartStateListener listener = subscriber::onNext;

            addStateListener(listener);
            subscriber.add(Subscriptions.create(() -> removeStateListener(listener)));
        });
    }

    default <T> Observable<T> observeState(ChartStateKey<T> key) {
        // Keys are matched by reference, so only the same key instance passes. The cast is
        // unchecked and relies on the event's value having the key's type.
        return observeState().filter(event -> event.getChangedKey() == key)
                .map(event -> (T) event.getNewValue());
    }

    void raiseAction(Object actionKey);

    Observable<ChartActionEvent> getChartActionEventsObservable();

    default Observable<ChartActionEvent> observeActions(Object actionKey) {
        // Unlike state keys, action keys are compared with equals.
        return getChartActionEventsObservable().filter(event -> event.getActionKey().equals(actionKey));
    }

    void addDataListener(ChartDataListener listener);

    void removeDataListener(ChartDataListener listener);

    default Observable<ChartData<?>> observeData() {
        return Observable.create(subscriber -> {
            ChartDataListener listener = subscriber::onNext;

            addDataListener(listener);
            subscriber.add(Subscriptions.create(() -> removeDataListener(listener)));
        });
    }

}
