/*
 * Shows a context menu for a mouse event on an indicators component. It focuses the component and
 * lets the subgraph controller try to activate a drawing. It then picks the drawing menu factory
 * if a drawing is active, or the chart menu factory otherwise, builds the menu and shows it on the
 * chart view. A missing factory, a missing strategy, or a null or empty menu ends the method with
 * no menu.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.context.ChartContextMenuFactory;
import com.fenvetro.dxchartpro.swing.chart.context.create.ContextMenuCreatingStrategy;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class ContextPopupMenuHelper {

    public static void showMenu(MouseEvent e, IndicatorsComponentInputListener indicatorsComponentInputListener) {
        e.getComponent().requestFocusInWindow();
        SwingSubgraphController<?> subgraphController = indicatorsComponentInputListener.findSubgraphControllerBy((IndicatorsComponent) e.getSource());
        // If tryActivateDrawing returns more than 1, no menu is shown. Results of 0 or 1 carry on
        // to menu creation.
        if (subgraphController.tryActivateDrawing(e, indicatorsComponentInputListener) > 1) {
            return;
        }
        final ChartController chartController = indicatorsComponentInputListener.chartController;
        ChartContextMenuFactory menuFactory = chartController.isHasActiveDrawing() ?
            chartController.getDrawingContextMenuFactory() : chartController.getChartContextMenuFactory();
        if (menuFactory == null) {
            return;
        }
        ContextMenuCreatingStrategy menuCreatingStrategy = menuFactory.getContextMenuCreatingStrategy();
        if (menuCreatingStrategy == null) {
            return;
        }
        final JPopupMenu contextMenu = menuCreatingStrategy.createContextMenu();
        if (contextMenu != null && contextMenu.getComponents().length > 0) {
            final JComponent component = chartController.getView();
            Point location = component.getPopupLocation(e);
            // A null popup location means the view gives no preferred spot. The event point is
            // then converted from the source component's coordinates to the view's, because show
            // places the menu relative to its invoker.
            if (location == null) {
                location = e.getPoint();
                location = SwingUtilities.convertPoint(e.getComponent(), location, component);
            }
            contextMenu.show(component, location.x, location.y);
        }
    }

    private ContextPopupMenuHelper() {

    }
}
