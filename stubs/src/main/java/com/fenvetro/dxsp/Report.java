/*
 * Stand-in for the dxScript engine's report (outside code that can't be had here): a value, or the
 * errors that kept it from being made.
 */
package com.fenvetro.dxsp;

import java.util.Collection;
import java.util.List;

public final class Report<T> {
    private final T value;
    private final List<ScriptError> errors;

    private Report(T value, List<ScriptError> errors) {
        this.value = value;
        this.errors = errors;
    }

    static <T> Report<T> of(T value) {
        return new Report<>(value, List.of());
    }

    static <T> Report<T> failure(Collection<ScriptError> errors) {
        return new Report<>(null, List.copyOf(errors));
    }

    /** Throws a ScriptException carrying the errors when there is no value. */
    public T getValueOrThrow() {
        if (!errors.isEmpty()) {
            throw ScriptException.of(errors);
        }
        return value;
    }

    public T getValueOrNull() {
        return value;
    }
}
