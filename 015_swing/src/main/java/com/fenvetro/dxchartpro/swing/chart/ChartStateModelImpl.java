/*
 * Keeps chart state as properties keyed by ChartStateKey and turns every change into a
 * ChartStateEvent for the registered state listeners. A property is either internal, wired to an
 * outside getter, setter and observable, or external, kept in a BehaviorSubject created the first
 * time setProperty meets an unknown key. Each property's observable is subscribed when the
 * property is added, and destroy ends those subscriptions. Data listeners hear about NEW_DATA
 * runtime events from the model's data, and raiseAction publishes action events to whoever
 * observes them.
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

class ChartStateModelImpl implements ChartStateModel, ChartInternalStatePropertiesProvider {

    private final Collection<ChartStateListener> stateListeners = new ArrayList<>();
    private final Collection<ChartDataListener> dataListeners = new ArrayList<>();
    private final Collection<Subscription> subscriptions = new ArrayList<>();
    private final PublishSubject<ChartActionEvent> chartActionsSubject = PublishSubject.create();
    private final Map<ChartStateKey<?>, PropertyDescriptor<?>> properties = new HashMap<>();

    private final ChartModel<? extends ChartData<?>, ?> chartModel;
    private final ModelListener<ChartRuntimeEvent> dataListener;

    ChartStateModelImpl(ChartModel<? extends ChartData<?>, ?> model) {
        chartModel = model;
        // Built once so that the same listener instance can later be removed from the model's
        // data. Only NEW_DATA events are passed on, with the data read from the model at that
        // moment.
        dataListener = (event) -> {
            if (event.getType() == ChartRuntimeEvent.Type.NEW_DATA)
                dataListeners.forEach((l) -> l.dataUpdated(chartModel.getData()));
        };
    }

    @Override
    public <T> T getProperty(ChartStateKey<T> key) {
        PropertyDescriptor<T> propertyDescriptor = (PropertyDescriptor<T>) properties.get(key);
        return propertyDescriptor != null ? propertyDescriptor.getValue() : null;
    }

    @Override
    public <T> void setProperty(ChartStateKey<T> key, T val) {
        // Unchanged values are ignored. Because a missing key reads as null, setting null on an
        // unknown key creates nothing.
        if (Objects.equals(val, getProperty(key)))
            return;

        PropertyDescriptor<T> propertyDescriptor = (PropertyDescriptor<T>) properties.get(key);
        // The descriptor is registered and subscribed before setValue, so the first value already
        // reaches the state listeners.
        if (propertyDescriptor == null) {
            propertyDescriptor = new ExternalPropertyDescriptor<>();
            addProperty(key, propertyDescriptor);
        }
        propertyDescriptor.setValue(val);
    }

    @Override
    public void raiseAction(Object actionKey) {
        // A PublishSubject does not replay, so only current subscribers of the action observable
        // receive this event.
        chartActionsSubject.onNext(new ChartActionEvent(actionKey));
    }

    public Observable<ChartActionEvent> getChartActionEventsObservable() {
        return chartActionsSubject;
    }

    /**
     * A new listener is first sent one event per existing property with its current value. The
     * order follows HashMap iteration, not the order in which properties were added.
     */
    public void addStateListener(ChartStateListener stateListener) {
        stateListeners.add(stateListener);

        // Notify about current state
        for (Map.Entry<ChartStateKey<?>, PropertyDescriptor<?>> entry : properties.entrySet())
            stateListener.modelChanged(createEvent(entry.getKey(), entry.getValue().getValue()));
    }

    private static <T> ChartStateEvent<T> createEvent(ChartStateKey<T> key, Object val) {
        return new ChartStateEvent(key, val);
    }

    public void removeStateListener(ChartStateListener stateListener) {
        stateListeners.remove(stateListener);
    }

    public void addDataListener(ChartDataListener listener) {
        // The shared model listener is attached only for the first data listener, so the model's
        // data holds it once however many data listeners exist.
        boolean firstListener = dataListeners.isEmpty();
        dataListeners.add(listener);
        if (firstListener) chartModel.getData().addModelListener(dataListener);
    }

    public void removeDataListener(ChartDataListener listener) {
        dataListeners.remove(listener);
        // Detached again once the last data listener is gone.
        if (dataListeners.isEmpty()) chartModel.getData().removeModelListener(dataListener);
    }

    public <T> void addInternalProperty(ChartStateKey<T> key, Supplier<T> getter, Consumer<T> setter,
        Observable<T> observable)
    {
        addProperty(key, new InternalPropertyDescriptor<>(getter, setter, observable));
    }

    private <T> void addProperty(ChartStateKey<T> key, PropertyDescriptor<T> descriptor) {
        properties.put(key, descriptor);
        // Each emission of the property's observable, including a new external value, becomes a
        // state event for all state listeners.
        Subscription subscription = descriptor.observe().subscribe(t -> stateChanged(key, t));
        subscriptions.add(subscription);
    }

    /**
     * Only the property subscriptions end here. Listeners and properties stay registered, but
     * later changes no longer reach the state listeners.
     */
    void destroy() {
        subscriptions.forEach((subscription) -> {
            if (!subscription.isUnsubscribed()) subscription.unsubscribe();
        });
    }

    private <T> void stateChanged(ChartStateKey<T> key, T t) {
        ChartStateEvent<T> updateEvent = new ChartStateEvent<>(key, t);
        stateListeners.forEach((listener) -> listener.modelChanged(updateEvent));
    }

    private interface PropertyDescriptor<T> {
        void setValue(T value);
        T getValue();
        Observable<T> observe();
    }

    /**
     * Holds no value itself: reads go to the getter each time and writes go to the setter, while
     * change notices come only from the supplied observable.
     */
    private static class InternalPropertyDescriptor<T> implements PropertyDescriptor<T> {
        private final Consumer<T> setter;
        private final Supplier<T> getter;
        private final Observable<T> observable;


        private InternalPropertyDescriptor(Supplier<T> getter, Consumer<T> setter, Observable<T> observable) {
            this.setter = setter;
            this.getter = getter;
            this.observable = observable;
        }

        @Override
        public void setValue(T val) {
            setter.accept(val);
        }

        @Override
        public T getValue() {
            return getter.get();
        }

        @Override
        public Observable<T> observe() {
            return observable;
        }

    }

    private static class ExternalPropertyDescriptor<T> implements PropertyDescriptor<T> {

        /**
         * Keeps the last value set, which getValue returns and new subscribers receive. It is
         * created without an initial value.
         */
        private final BehaviorSubject<T> subject = BehaviorSubject.create();

        @Override public void setValue(T value) {
            subject.onNext(value);
        }

        @Override public T getValue() {
            return subject.getValue();
        }

        @Override public Observable<T> observe() {
            return subject;
        }

    }

}
