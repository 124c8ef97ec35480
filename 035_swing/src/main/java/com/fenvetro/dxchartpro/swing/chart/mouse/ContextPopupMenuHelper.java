/*
 * Shows the chart's right-click menu for an indicators component and keeps a static record of
 * which component owns the menu while it is open. Before a menu is built it may try to activate a
 * drawing under the pointer, and it ends early when that attempt asks it to. It picks the drawing
 * menu factory when a drawing is active and the chart menu factory otherwise. It shows nothing
 * when the factory, its strategy or the built menu is missing or empty.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.context.ChartContextMenuFactory;
import com.fenvetro.dxchartpro.swing.chart.context.create.ContextMenuCreatingStrategy;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Helper class for showing context menu in chart controller, contains static field
 * to track the indicators component that owns the shown menu.
 */
public class ContextPopupMenuHelper {

    /**
     * Indicators component that owns the currently visible chart context menu, or null when none is shown.
     */
    public static AtomicReference<IndicatorsComponent> menuOwner = new AtomicReference<>(null);

    /**
     * Show context menu based on type of mouse event.
     */
    public static void showMenu(MouseEvent e, IndicatorsComponentInputListener inputListener) {
        // The component under the mouse takes focus before any drawing activation or menu appears.
        e.getComponent().requestFocusInWindow();
        // The event source must be an IndicatorsComponent, or this cast throws ClassCastException.
        IndicatorsComponent indicatorsComponent = (IndicatorsComponent) e.getSource();
        SwingSubgraphController<?> subgraphController = inputListener.findSubgraphControllerBy(indicatorsComponent);
        ChartController chartController = inputListener.chartController;

        // The activation attempt runs only when no drawing is active. A result above 1 ends
        // handling with no menu shown.
        if (!chartController.isHasActiveDrawing()
                && subgraphController.tryActivateDrawing(e, inputListener) > 1) {
            return;
        }

        // This check reads the active state again, so a drawing activated just above gets the
        // drawing menu.
        ChartContextMenuFactory menuFactory =
                chartController.isHasActiveDrawing()
                        ? chartController.getDrawingContextMenuFactory()
                        : chartController.getChartContextMenuFactory();

        if (menuFactory == null) return;
        ContextMenuCreatingStrategy menuCreatingStrategy = menuFactory.getContextMenuCreatingStrategy();
        if (menuCreatingStrategy == null) return;
        JPopupMenu contextMenu = menuCreatingStrategy.createContextMenu();
        // A menu with no items is never shown.
        if (contextMenu == null || contextMenu.getComponents().length <= 0) {
            return;
        }

        JComponent component = chartController.getView();
        // When the view gives no popup location, the mouse point is converted from the clicked
        // component's coordinates into the view's coordinates.
        Point location = component.getPopupLocation(e);
        if (location == null) {
            location = e.getPoint();
            location = SwingUtilities.convertPoint(e.getComponent(), location, component);
        }
        // remember the owning indicators component while the popup menu is visible
        contextMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                menuOwner.set(indicatorsComponent);
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                menuOwner.set(null);
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                menuOwner.set(null);
            }
        });
        contextMenu.show(component, location.x, location.y);
    }

    /**
     * Only static members are used, so no instance is ever created.
     */
    private ContextPopupMenuHelper() {
    }

}
