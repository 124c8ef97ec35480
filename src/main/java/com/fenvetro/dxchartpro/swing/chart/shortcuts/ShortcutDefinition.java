/*
 * Holds one row of a shortcut list: a mutable shortcut string paired with an action, where a null
 * action marks a group header with an empty command and title.
 */
package com.fenvetro.dxchartpro.swing.chart.shortcuts;

import com.fenvetro.dxchartpro.swing.chart.actions.UIAction;

import org.jetbrains.annotations.Nullable;

public class ShortcutDefinition {
    private String shortcut;
    @Nullable
    private final UIAction action;

    /**
     * An empty string means no shortcut, the same convention ShortcutsManager uses for unbound
     * commands.
     */
    public void clearShortcut() {
        this.shortcut = "";
    }

    public String getCommand() {
        return action == null ? "" : action.getCommand();
    }

    public String getTitle() {
        return action == null ? "" : action.getTitle();
    }

    public boolean isGroupHeader() {
        return action == null;
    }

    public ShortcutDefinition(String shortcut, @Nullable UIAction action) {
        this.shortcut = shortcut;
        this.action = action;
    }

    public String getShortcut() {
        return shortcut;
    }

    public void setShortcut(String shortcut) {
        this.shortcut = shortcut;
    }
}
