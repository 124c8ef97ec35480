/*
 * Bundles a command key, a display title, a check for whether it is enabled and the work to run,
 * so UIActionsManager can look the action up by command and run it only while enabled.
 */
package com.fenvetro.dxchartpro.swing.chart.actions;

import java.util.function.Supplier;

public class UIAction {
    private final String title;
    private final String command;
    private final Supplier<Boolean> enabledSupplier;
    private final Runnable executor;

    public UIAction(String command, String title, Supplier<Boolean> enabledSupplier, Runnable executor) {
        this.command = command;
        this.title = title;
        this.enabledSupplier = enabledSupplier;
        this.executor = executor;
    }

    public boolean isEnabled() {
        return enabledSupplier.get();
    }

    /**
     * Package-private, so callers outside this package run actions through
     * UIActionsManager.perform, which checks isEnabled first and catches exceptions.
     */
    void execute() {
        executor.run();
    }

    @Override
    public String toString() {
        return command;
    }

    public String getTitle() {
        return title;
    }

    public String getCommand() {
        return command;
    }
}
