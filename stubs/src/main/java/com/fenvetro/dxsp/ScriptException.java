/*
 * Stand-in for the dxScript engine's script exception (outside code that can't be had here): thrown
 * with the errors of a failed report.
 */
package com.fenvetro.dxsp;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public final class ScriptException extends RuntimeException {
    private final List<ScriptError> errors;

    private ScriptException(List<ScriptError> errors) {
        super(errors.stream().map(ScriptError::toString).collect(Collectors.joining("\n")));
        this.errors = errors;
    }

    public static ScriptException of(Collection<ScriptError> errors) {
        return new ScriptException(List.copyOf(errors));
    }

    public List<ScriptError> getErrors() {
        return errors;
    }
}
