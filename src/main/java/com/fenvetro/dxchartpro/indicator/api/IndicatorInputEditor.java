package com.fenvetro.dxchartpro.indicator.api;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Editor of one indicator input: M is the value type, C the component that shows it.
 */
public abstract class IndicatorInputEditor<M, C> {
    /**
     * Duplicates are kept, so a listener added twice is called twice.
     */
    private final Collection<IndicatorInputEditorListener> listeners = new ArrayList<>();

    public abstract C getComponent();

    public abstract M getEditorValue();

    public abstract void setEditorValue(Object value);

    public void addEditorListener(IndicatorInputEditorListener listener) {
        listeners.add(listener);
    }

    /**
     * Calls editingStopped on each listener in the order they were added.
     */
    protected void stopEditing() {
        listeners.forEach(IndicatorInputEditorListener::editingStopped);
    }
}
