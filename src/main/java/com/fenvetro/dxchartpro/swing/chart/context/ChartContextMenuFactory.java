/*
 * Contract for a context-menu source: it holds the registered actions and supplies the strategy
 * that turns them into a popup menu.
 */
package com.fenvetro.dxchartpro.swing.chart.context;

import com.fenvetro.dxchartpro.swing.chart.context.actions.ContextMenuAction;
import com.fenvetro.dxchartpro.swing.chart.context.actions.ContextMenuActions;
import com.fenvetro.dxchartpro.swing.chart.context.create.ContextMenuCreatingStrategy;

public interface ChartContextMenuFactory {

    ContextMenuCreatingStrategy getContextMenuCreatingStrategy();

    ContextMenuActions getContextMenuActions();

    void registerContextMenuAction(ContextMenuAction contextMenuAction);
}
