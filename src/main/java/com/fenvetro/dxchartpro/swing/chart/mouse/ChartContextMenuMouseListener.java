/*
 * Shows a context menu when the chart is clicked. It first hands control back to the input
 * listener to choose its listener again, then uses the drawing menu factory if a drawing is active
 * and the chart menu factory otherwise. A null factory, strategy or menu ends the handling without
 * showing anything, and a menu with no items is not shown either. The menu appears on the chart
 * view, at the view's popup location for the event or else at the click point converted into view
 * coordinates.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.context.ChartContextMenuFactory;
import com.fenvetro.dxchartpro.swing.chart.context.create.ContextMenuCreatingStrategy;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class ChartContextMenuMouseListener extends CrosshairMouseListener {

    private final ChartController chartController;

    public ChartContextMenuMouseListener(IndicatorsComponentInputListener indicatorsComponentInputListener,
                                         ChartController chartController, ChartData<Component> data) {
        super(indicatorsComponentInputListener, data);
        this.chartController = chartController;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        // Done before the menu is built, so the input listener switches back even when no menu
        // ends up shown.
        indicatorsComponentInputListener.setCorrectMouseListener();

        ChartContextMenuFactory chartContextMenuFactory = chartController.isHasActiveDrawing()
                ? chartController.getDrawingContextMenuFactory()
                : chartController.getChartContextMenuFactory();

        if (chartContextMenuFactory == null) {
            return;
        }

        ContextMenuCreatingStrategy contextMenuCreatingStrategy = chartContextMenuFactory.getContextMenuCreatingStrategy();
        if (contextMenuCreatingStrategy == null) {
            return;
        }
        JPopupMenu contextMenu = contextMenuCreatingStrategy.createContextMenu();
        if (contextMenu != null) {
            List<Component> subElements = Arrays.asList(contextMenu.getComponents());
            // Menus without items are skipped, so no empty popup appears.
            if (subElements.size() > 0) {
                JComponent component = chartController.getView();

                // JComponent returns null here unless a popup location is defined, which triggers
                // the fallback below.
                Point location = component.getPopupLocation(e);
                if (location == null) {
                    location = e.getPoint();
                    // The click point is in the event component's coordinates, so it is converted
                    // into the chart view's coordinates where the menu is shown.
                    location = SwingUtilities.convertPoint(e.getComponent(), location, component);
                }

                contextMenu.show(component, location.x, location.y);
            }
        }
    }
}
