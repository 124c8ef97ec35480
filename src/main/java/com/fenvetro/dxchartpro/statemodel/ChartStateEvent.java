/*
 * Final pairing of a changed state key with its new value; the key's type parameter fixes the
 * value's type.
 */
package com.fenvetro.dxchartpro.statemodel;

/**
 * Change of one chart state property.
 */
public class ChartStateEvent<T> {
    private final ChartStateKey<T> changedKey;
    private final T newValue;

    public ChartStateEvent(ChartStateKey<T> changedKey, T newValue) {
        this.changedKey = changedKey;
        this.newValue = newValue;
    }

    public ChartStateKey<T> getChangedKey() {
        return changedKey;
    }

    public T getNewValue() {
        return newValue;
    }
}
