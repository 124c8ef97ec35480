/*
 * Strategy contract for building a complete popup from the registered actions, or a single item
 * for one action.
 */
package com.fenvetro.dxchartpro.swing.chart.context.create;

import com.fenvetro.dxchartpro.swing.chart.context.actions.ContextMenuAction;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;

public interface ContextMenuCreatingStrategy {

    JPopupMenu createContextMenu();

    AbstractButton createMenuItem(final ContextMenuAction contextMenuAction);
}
