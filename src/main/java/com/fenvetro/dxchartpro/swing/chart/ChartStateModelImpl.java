/*
 * Stores named chart state properties and reports changes to state listeners, raised actions to Rx
 * subscribers, and new chart data to data listeners. Each key maps to a descriptor. An internal
 * descriptor wraps getter, setter and observable functions supplied by the chart, while an
 * external descriptor, created the first time an unknown key is set, keeps its value in a
 * BehaviorSubject. Adding any descriptor subscribes to its observable, so every emission is fanned
 * out to all current state listeners until destroy ends those subscriptions. Data listeners share
 * one model listener, which is attached when the first listener arrives and detached when the list
 * becomes empty.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.event.ChartRuntimeEvent;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.statemodel.ChartActionEvent;
import com.fenvetro.dxchartpro.statemodel.ChartDataListener;
import com.fenvetro.dxchartpro.statemodel.ChartInternalStatePropertiesProvider;
import com.fenvetro.dxchartpro.statemodel.ChartStateEvent;
import com.fenvetro.dxchartpro.statemodel.ChartStateKey;
import com.fenvetro.dxchartpro.statemodel.ChartStateListener;
import com.fenvetro.dxchartpro.statemodel.ChartStateModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import rx.Observable;
import rx.Subscription;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * Implementation of State model
 */
class ChartStateModelImpl implements ChartStateModel, ChartInternalStatePropertiesProvider {

    private final Collection<ChartStateListener> stateListeners = new ArrayList<>();
    private final Collection<ChartDataListener> dataListeners = new ArrayList<>();
    /**
     * Holds one subscription per added property, kept only so that destroy can end them.
     */
    private final Collection<Subscription> subscriptions = new ArrayList<>();
    /**
     * A PublishSubject does not replay, so only subscribers present when raiseAction runs receive
     * that event.
     */
    private final PublishSubject<ChartActionEvent> chartActionsSubject = PublishSubject.create();
    private final Map<ChartStateKey<?>, PropertyDescriptor<?>> properties = new HashMap<>();

    private final ChartModel<? extends ChartData<?>, ?> chartModel;
    private final ModelListener<ChartRuntimeEvent> dataListener;

    ChartStateModelImpl(ChartModel<? extends ChartData<?>, ?> model) {
        this.chartModel = model;

        // Only NEW_DATA events are forwarded, and each listener receives the model's current data
        // rather than the event.
        this.dataListener = event -> {
            if (event.getType() == ChartRuntimeEvent.Type.NEW_DATA) {
                dataListeners.forEach(l -> l.dataUpdated(chartModel.getData()));
            }
        };
    }

    @Override
    public <T> T getProperty(ChartStateKey<T> key) {
        @SuppressWarnings("unchecked")
        PropertyDescriptor<T> propertyDescriptor = (PropertyDescriptor<T>) properties.get(key);
        return propertyDescriptor != null ? propertyDescriptor.getValue() : null;
    }

    @Override
    public <T> void setProperty(ChartStateKey<T> key, T val) {
        // Equal values return early without notifying; for example, setting null for an unknown
        // key matches getProperty's null and creates no descriptor.
        if (Objects.equals(val, getProperty(key))) {
            return;
        }

        @SuppressWarnings("unchecked")
        PropertyDescriptor<T> propertyDescriptor = (PropertyDescriptor<T>) properties.get(key);
        if (propertyDescriptor == null) {
            // The descriptor is registered and subscribed before setValue, so the first value
            // already reaches the state listeners.
            propertyDescriptor = new ExternalPropertyDescriptor<>();
            this.addProperty(key, propertyDescriptor);
        }
        propertyDescriptor.setValue(val);
    }

    @Override
    public void raiseAction(Object actionKey) {
        chartActionsSubject.onNext(new ChartActionEvent(actionKey));
    }

    public Observable<ChartActionEvent> getChartActionEventsObservable() {
        return chartActionsSubject;
    }

    public void addStateListener(ChartStateListener stateListener) {
        // The new listener is given one event per existing property with its current value, so it
        // does not wait for the next change.
        stateListeners.add(stateListener);

        // let listener know the current state
        for (Map.Entry<ChartStateKey<?>, PropertyDescriptor<?>> entry : properties.entrySet()) {
            final ChartStateEvent<?> event = createEvent(entry.getKey(), entry.getValue().getValue());
            stateListener.modelChanged(event);
        }
    }

    /**
     * Map entries are wildcard-typed, so the value is cast to the key's type to build a typed
     * event.
     */
    private static <T> ChartStateEvent<T> createEvent(ChartStateKey<T> key, Object val) {
        @SuppressWarnings("unchecked")
        T value = (T) val;
        return new ChartStateEvent<>(key, value);
    }

    public void removeStateListener(ChartStateListener stateListener) {
        this.stateListeners.remove(stateListener);
    }

    public void addDataListener(ChartDataListener listener) {
        // The shared model listener is attached only on the transition from zero to one data
        // listener.
        final boolean firstListener = dataListeners.isEmpty();
        this.dataListeners.add(listener);
        if (firstListener) {
            this.chartModel.getData().addModelListener(this.dataListener);
        }
    }

    public void removeDataListener(ChartDataListener listener) {
        this.dataListeners.remove(listener);
        // The model listener is removed once no data listeners remain.
        if (this.dataListeners.isEmpty()) {
            this.chartModel.getData().removeModelListener(this.dataListener);
        }
    }

    public <T> void addInternalProperty(ChartStateKey<T> key, Supplier<T> getter,
                                       Consumer<T> setter, Observable<T> observable) {
        addProperty(key, new InternalPropertyDescriptor<T>(getter, setter, observable));
    }

    private <T> void addProperty(ChartStateKey<T> key, PropertyDescriptor<T> descriptor) {
        properties.put(key, descriptor);
        // Every value the descriptor's observable emits is turned into a ChartStateEvent; for
        // internal properties, notification therefore depends on the observable the chart
        // supplied.
        final Subscription subscription = descriptor.observe().subscribe(t -> stateChanged(key, t));
        subscriptions.add(subscription);
    }

    void destroy() {
        // Already-ended subscriptions are skipped; afterwards, descriptor changes no longer reach
        // state listeners.
        subscriptions.forEach(s -> {
            if (!s.isUnsubscribed()) {
                s.unsubscribe();
            }
        });
    }

    private <T> void stateChanged(ChartStateKey<T> key, T t) {
        ChartStateEvent<T> updateEvent = new ChartStateEvent<>(key, t);
        stateListeners.forEach(listener -> listener.modelChanged(updateEvent));
    }

    @Override
    public ChartData getChartData() {
        return chartModel.getData();
    }

    private interface PropertyDescriptor<T> {

        void setValue(T val);

        T getValue();

        Observable<T> observe();
    }

    private static class InternalPropertyDescriptor<T> implements PropertyDescriptor<T> {

        private final Consumer<T> setter;
        private final Supplier<T> getter;
        private final Observable<T> observable;

        private InternalPropertyDescriptor(Supplier<T> getter, Consumer<T> setter,
                                           Observable<T> observable) {
            this.setter = setter;
            this.getter = getter;
            this.observable = observable;
        }

        @Override
        public void setValue(T val) {
            this.setter.accept(val);
        }

        @Override
        public T getValue() {
            return this.getter.get();
        }

        @Override
        public Observable<T> observe() {
            return this.observable;
        }
    }

    private static class ExternalPropertyDescriptor<T> implements PropertyDescriptor<T> {

        private final BehaviorSubject<T> subject = BehaviorSubject.create();

        @Override
        public void setValue(T value) {
            this.subject.onNext(value);
        }

        @Override
        public T getValue() {
            // Returns null until a value has been set.
            return this.subject.getValue();
        }

        @Override
        public Observable<T> observe() {
            return subject;
        }
    }
}
