/*
 * Contract for a chart's keyed state, action stream and data. Its default methods adapt the
 * listener-based parts to RxJava Observables.
 */
package com.fenvetro.dxchartpro.statemodel;

import com.fenvetro.dxchartpro.model.ChartData;

import rx.Observable;
import rx.subscriptions.Subscriptions;

public interface ChartStateModel {

    <T> T getProperty(ChartStateKey<T> key);

    <T> void setProperty(ChartStateKey<T> key, T value);

    void addStateListener(ChartStateListener listener);

    void removeStateListener(ChartStateListener listener);

    /**
     * Each subscription registers its own listener, which forwards events to onNext and is removed
     * on unsubscribe. The Observable never completes on its own.
     */
    default Observable<ChartStateEvent<?>> observeState() {
        return Observable.create(subscriber -> {
            ChartStateListener listener = subscriber::onNext;
            ChartStateModel.this.addStateListener(listener);
            subscriber.add(Subscriptions.create(() -> ChartStateModel.this.removeStateListener(listener)));
        });
    }

    @SuppressWarnings("unchecked")
    default <T> Observable<T> observeState(ChartStateKey<T> key) {
        // Matches keys by identity, as the CoreChartStateKeys keys are distinct instances. The
        // cast relies on the event's value belonging to that key's type.
        return observeState().filter((event) -> event.getChangedKey() == key)
                .map((event) -> (T) event.getNewValue());
    }

    void raiseAction(Object actionKey);

    Observable<ChartActionEvent> getChartActionEventsObservable();

    default Observable<ChartActionEvent> observeActions(Object actionKey) {
        // Unlike state keys, action keys are matched with equals.
        return getChartActionEventsObservable()
                .filter((event) -> event.getActionKey().equals(actionKey));
    }

    void addDataListener(ChartDataListener listener);

    void removeDataListener(ChartDataListener listener);

    default Observable<ChartData<?>> observeData() {
        // Uses the same register-on-subscribe, remove-on-unsubscribe pattern as observeState,
        // applied to data listeners.
        return Observable.create(subscriber -> {
            ChartDataListener listener = subscriber::onNext;
            ChartStateModel.this.addDataListener(listener);
            subscriber.add(Subscriptions.create(() -> ChartStateModel.this.removeDataListener(listener)));
        });
    }

    ChartData getChartData();
}
