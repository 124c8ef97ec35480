/*
 * Keeps one ContextMenuActions registry for the factory's lifetime, and registered actions go into
 * it. Each strategy request returns a new ChartContextMenuCreatingStrategy over that same
 * registry. A menu built later therefore includes every action registered before the build.
 */
package com.fenvetro.dxchartpro.swing.chart.context;

import com.fenvetro.dxchartpro.swing.chart.context.actions.ContextMenuAction;
import com.fenvetro.dxchartpro.swing.chart.context.actions.ContextMenuActions;
import com.fenvetro.dxchartpro.swing.chart.context.create.ChartContextMenuCreatingStrategy;
import com.fenvetro.dxchartpro.swing.chart.context.create.ContextMenuCreatingStrategy;

public class DefaultChartContextMenuFactory implements ChartContextMenuFactory {

    private final ContextMenuActions contextMenuActions = new ContextMenuActions();

    @Override
    public ContextMenuCreatingStrategy getContextMenuCreatingStrategy() {
        return new ChartContextMenuCreatingStrategy(contextMenuActions);
    }

    @Override
    public ContextMenuActions getContextMenuActions() {
        return contextMenuActions;
    }

    @Override
    public void registerContextMenuAction(ContextMenuAction contextMenuAction) {
        contextMenuActions.registerAction(contextMenuAction);
    }
}
