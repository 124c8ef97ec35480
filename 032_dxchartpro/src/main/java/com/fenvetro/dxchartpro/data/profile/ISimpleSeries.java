package com.fenvetro.dxchartpro.data.profile;

import lombok.NonNull;

/**
 * Simple series implementation for chart - each series contains values for particular candle index
 */
public interface ISimpleSeries<T> {

    /**
     * Implementations must not return null for a valid index.
     */
    @NonNull
    T get(int index);

    void set(int index, @NonNull T value);

    void reset();

    /**
     * Clears only the value at the given index.
     */
    void reset(int index);
}
