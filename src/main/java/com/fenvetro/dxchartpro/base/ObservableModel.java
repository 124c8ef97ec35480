/*
 * Listener contract for models that broadcast change events of type T; the no-argument
 * fireModelChanged throws unless an implementation overrides it.
 */
package com.fenvetro.dxchartpro.base;

public interface ObservableModel<T> {
    void addModelListener(ModelListener<T> modelListener);
    void removeModelListener(ModelListener<T> modelListener);
    void removeModelListenerByType(Class<?> listenerClass);
    void clearListeners();
    default void fireModelChanged() {
        throw new UnsupportedOperationException();
    }
    void fireModelChanged(T eventObject);
}
