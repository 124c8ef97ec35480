/*
 * Declares an index-addressed series of non-null values that can be read, written, range-filled
 * and reset.
 */
package com.fenvetro.dxchartpro.data.profile;

import lombok.NonNull;

public interface ISimpleSeries<T> {

    @NonNull T get(int index);

    void set(int index, @NonNull T data);

    void fill(int fromIndex, int toIndex, @NonNull T data);

    void reset();

    void reset(int size);

}
