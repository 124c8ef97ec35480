/*
 * Turns the ContextMenuAction tree from a ContextMenuActions source into Swing menus.
 * createContextMenu fills a JMenu recursively and hands back that menu's popup. Any action with
 * children becomes a submenu, and a childless SEPARATOR becomes a separator line. Everything else
 * becomes a menu item whose click writes the item's selected state into the action.
 */
package com.fenvetro.dxchartpro.swing.chart.context.create;

import com.fenvetro.dxchartpro.swing.chart.context.actions.ContextMenuAction;
import com.fenvetro.dxchartpro.swing.chart.context.actions.ContextMenuActionType;
import com.fenvetro.dxchartpro.swing.chart.context.actions.ContextMenuActions;
import com.fenvetro.dxchartpro.swing.util.UIUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ChartContextMenuCreatingStrategy implements ContextMenuCreatingStrategy {

    private final ContextMenuActions actions;

    public ChartContextMenuCreatingStrategy(ContextMenuActions actions) {
        this.actions = actions;
    }

    @Override
    public JPopupMenu createContextMenu() {
        JMenu contextMenu = new JMenu();
        createMenu(actions.getActions(), contextMenu);

        // The JMenu only serves as a builder; its popup menu is what holds the built entries.
        return contextMenu.getPopupMenu();
    }

    @Override
    public AbstractButton createMenuItem(ContextMenuAction contextMenuAction) {
        final AbstractButton menuItem = createMenuItemByType(contextMenuAction);
        menuItem.setAction(new AbstractAction(contextMenuAction.getLabel()) {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // A checkbox item reports its toggled state, while a plain JMenuItem normally
                // reports false, so plain actions receive false.
                contextMenuAction.setValue(menuItem.isSelected());
            }
        });
        // Must follow setAction, which copies the Swing Action's own enabled state onto the button
        // and would otherwise override this value.
        menuItem.setEnabled(contextMenuAction.isEnabled());
        return menuItem;
    }

    protected void createMenu(Iterable<ContextMenuAction> actions, JMenu menu) {
        for (ContextMenuAction action : actions) {

            // The group test comes first, so even a SEPARATOR-typed action that has children is
            // rendered as a submenu.
            if (action.isGroup()) {
                JMenu group = new JMenu(action.getLabel());
                createMenu(action.getActions(), group);
                menu.add(group);
            } else if (action.getType().equals(ContextMenuActionType.SEPARATOR)) {
                menu.addSeparator();
            } else {
                menu.add(createMenuItem(action));
            }
        }
    }

    protected static JMenuItem createMenuItemByType(ContextMenuAction contextMenuAction) {
        switch (contextMenuAction.getType()) {
            case BOOLEAN:
                return createToggleableMenuItem(contextMenuAction);
            default:
                return createSimpleMenuItem();
        }
    }

    protected static JMenuItem createSimpleMenuItem() {
        return new JMenuItem();
    }

    protected static JMenuItem createToggleableMenuItem(ContextMenuAction contextMenuAction) {
        JMenuItem menuItem = new JCheckBoxMenuItem(contextMenuAction.getLabel());
        if (UIUtils.isMac) {
            menuItem.setIconTextGap(10);
        }
        // A BOOLEAN action needs a supplier that returns a non-null Boolean; a null from getValue
        // fails on unboxing, and a non-Boolean value fails the cast.
        menuItem.setSelected((Boolean) contextMenuAction.getValue());
        return menuItem;
    }
}
