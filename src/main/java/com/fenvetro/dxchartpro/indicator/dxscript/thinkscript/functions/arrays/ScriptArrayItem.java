/*
 * Arithmetic contract for array elements: each default throws UnsupportedOperationException, so an
 * item type supports only the operations it overrides, while Comparable supplies ordering.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays;

public interface ScriptArrayItem<T> extends Comparable<T> {
    default T abs() {
        throw new UnsupportedOperationException();
    }

    default T sub(T t) {
        throw new UnsupportedOperationException();
    }

    default T add(T t) {
        throw new UnsupportedOperationException();
    }

    default T divide(double value) {
        throw new UnsupportedOperationException();
    }
}
