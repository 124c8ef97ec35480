/*
 * Ordered registry of top-level menu actions. Insertion order becomes menu order, and registering
 * the same instance again has no effect.
 */
package com.fenvetro.dxchartpro.swing.chart.context.actions;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ContextMenuActions {

    private final Set<ContextMenuAction> actions = new LinkedHashSet<>();

    public void registerAction(ContextMenuAction contextMenuAction) {
        actions.add(contextMenuAction);
    }

    public Iterable<ContextMenuAction> getActions() {
        // Read-only live view, so later registrations show through.
        return Collections.unmodifiableSet(actions);
    }
}
