/*
 * Base for models that keep their own listener list and notify every listener in registration
 * order. A clone starts without listeners, so the copy never calls listeners attached to the
 * original.
 */
package com.fenvetro.dxchartpro.base;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public abstract class
SimpleModel<T> implements ObservableModel<T>, Cloneable {

    /**
     * Starts with room for one listener; addModelListener keeps duplicates out using equals.
     */
    private ArrayList<ModelListener<T>> listeners = new ArrayList<>(1);

    public void addModelListener(@NotNull ModelListener<T> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeModelListener(@NotNull ModelListener<T> listener) {
        listeners.remove(listener);
    }

    @Override
    public void removeModelListenerByType(@NotNull Class<?> listenerClass) {
        // Collects matches first and removes them afterwards, so the list is not changed while the
        // stream reads it; instances of subclasses of the given type match too.
        List<ModelListener<T>> toRemove = listeners.stream()
            .filter(listenerClass::isInstance)
            .collect(Collectors.toList());
        listeners.removeAll(toRemove);
    }

    /**
     * Runs on the caller's thread; a listener that throws stops delivery to every later listener.
     */
    public void fireModelChanged(T event) {
        for (ModelListener<T> listener : listeners) {
            listener.onModelChange(event);
        }
    }

    @Override
    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public SimpleModel<T> clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so without the next steps the clone would share the
        // original's listener list.
        SimpleModel<T> clone = (SimpleModel<T>) super.clone();
        // the clone gets its own, empty listener list
        clone.listeners = (ArrayList<ModelListener<T>>) listeners.clone();
        clone.listeners.clear();
        return clone;
    }
}
