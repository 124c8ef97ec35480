/*
 * Stand-in for the dxScript engine's runtime series (outside code that can't be had here): values
 * by offset back from the current tick, 0 being the current one.
 */
package com.fenvetro.dxsp.ji;

public interface RuntimeSeries {
    double getValueAsDouble(int offset);

    boolean getValueAsBoolean(int offset);

    /** The value {@code offset} ticks back, as a number (Kotlin callers write {@code x[offset]}). */
    default double get(int offset) {
        return getValueAsDouble(offset);
    }

    void setCurrentValue(Object value);

    void setCurrentValueAsDouble(double value);

    /** Keeps at least size values (the current one included) readable. */
    void ensureSize(int size);

    RuntimeSeries fork(ForkContext ctx);
}
