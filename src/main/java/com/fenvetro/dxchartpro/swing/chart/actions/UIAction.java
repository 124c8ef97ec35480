/*
 * Holds a command string with a group, a display title, an enabled check that is evaluated on each
 * call, and the code to run. The execute method is package-private, so running an action goes
 * through a class in this package, such as UIActionsManager, which checks isEnabled first.
 */
package com.fenvetro.dxchartpro.swing.chart.actions;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ActionsGroup;

import java.util.function.Supplier;

public class UIAction {
    private final ActionsGroup group;
    private final String title;
    private final String command;
    private final Supplier<Boolean> enabledSupplier;
    private final Runnable executor;

    public UIAction(ActionsGroup group, String command, String title, Runnable executor) {
        // When no enabled check is given, the action is always enabled.
        this(group, command, title, () -> true, executor);
    }

    public UIAction(ActionsGroup group, String command, String title,
                    Supplier<Boolean> enabledSupplier, Runnable executor) {
        this.group = group;
        this.command = command;
        this.title = title;
        this.enabledSupplier = enabledSupplier;
        this.executor = executor;
    }

    public boolean isEnabled() {
        return enabledSupplier.get();
    }

    void execute() {
        executor.run();
    }

    @Override
    public String toString() {
        return command;
    }

    public ActionsGroup getGroup() {
        return group;
    }

    public String getTitle() {
        return title;
    }

    public String getCommand() {
        return command;
    }
}
