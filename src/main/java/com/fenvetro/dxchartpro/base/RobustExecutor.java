package com.fenvetro.dxchartpro.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs every queued operation even when some fail, collecting the failures instead of stopping at
 * the first.
 */
public class RobustExecutor {
    private final Collection<Runnable> operations = new ArrayList<>();
    private final List<Exception> exceptions = new ArrayList<>();

    public void add(@NotNull Runnable operation) {
        operations.add(operation);
    }

    /**
     * Runs all operations, collecting any exceptions they throw.
     *
     * @return {@code true} if all operations completed without exceptions,
     * {@code false} otherwise.
     */
    public boolean execute() {
        // Clears the previous run's failures, so getExceptions reports only the latest run.
        exceptions.clear();

        for (Runnable op : operations)
            try {
                op.run();
            } catch (Exception e) {
                exceptions.add(e);
            }

        return exceptions.isEmpty();
    }

    public List<Exception> getExceptions() {
        // Returns the live list, which the next execute call clears.
        return exceptions;
    }
}
