/*
 * Turns the registered action tree into a Swing popup. Groups become nested submenus, each
 * followed by a separator, and leaves become items whose type selects a plain or check-box
 * component. Each item's Swing action carries the localized name and, when fired, passes the
 * item's selected state to the action's setValue.
 */
package com.fenvetro.dxchartpro.swing.chart.context.create;

import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.chart.context.actions.ContextMenuAction;
import com.fenvetro.dxchartpro.swing.chart.context.actions.ContextMenuActions;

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
        // The JMenu serves only as a container: items added to it land in its popup menu, and that
        // popup is returned.
        JMenu contextMenu = new JMenu();

        createMenu(actions.getActions(), contextMenu);

        return contextMenu.getPopupMenu();
    }

    @Override
    public AbstractButton createMenuItem(final ContextMenuAction contextMenuAction) {
        // The component is chosen first; setAction then replaces its text with the localized name
        // taken from the AbstractAction.
        AbstractButton menuItem = createMenuItemByType(contextMenuAction);
        menuItem.setAction(new AbstractAction(L10N.getMessage(contextMenuAction.getName())) {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Always passes a Boolean. For a check box this is the state after the toggle; for
                // a plain JMenuItem, whose model does not toggle, it is normally false.
                contextMenuAction.setValue(menuItem.isSelected());
            }
        });

        return menuItem;
    }

    protected void createMenu(Iterable<ContextMenuAction> actions, JMenu menu) {
        for (ContextMenuAction action : actions) {
            // Groups recurse, so menu nesting follows the action tree's depth. A separator follows
            // every submenu, including the last one.
            if (action.isGroup()) {
                JMenu group = new JMenu(L10N.getMessage(action.getName()));

                createMenu(action.getActions(), group);

                menu.add(group);
                menu.addSeparator();
            } else {
                menu.add(createMenuItem(action));
            }
        }
    }

    protected JMenuItem createMenuItemByType(ContextMenuAction contextMenuAction) {
        switch (contextMenuAction.getType()) {
            case BOOLEAN:
                return createToggleableMenuItem(contextMenuAction);
            default:
                return createSimpleMenuItem();
        }
    }

    protected JMenuItem createSimpleMenuItem() {
        return new JMenuItem();
    }

    protected JMenuItem createToggleableMenuItem(ContextMenuAction contextMenuAction) {
        JMenuItem menuItem = new JCheckBoxMenuItem();
        // The cast result is unboxed, so getValue must return a non-null Boolean for BOOLEAN
        // actions.
        menuItem.setSelected((Boolean) contextMenuAction.getValue());

        return menuItem;
    }
}
