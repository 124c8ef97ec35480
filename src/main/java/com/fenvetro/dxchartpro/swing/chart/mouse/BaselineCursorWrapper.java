/*
 * Switches the chart cursor to a vertical-resize shape while the pointer is near the baseline on
 * the main subgraph, and back to the default cursor otherwise. Mouse moves, mouse releases, key
 * presses and key releases all lead to updateBaselineCursor, which compares the pointer's Y with
 * the baseline's screen Y. The processor never claims a mouse press and never blocks move
 * processing, so it only watches events that other processors also receive.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.core.indicators.symbol.painters.DefaultBaselinePainter;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.MouseCursors;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.swing.util.UIUtils;
import com.fenvetro.dxchartpro.util.IntegerUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Changes cursor while user is about to move baseline.
 */
public class BaselineCursorWrapper implements MouseEventsProcessor {

    @Override
    public boolean startProcessingOnMousePressed(MouseEvent e, SwingSubgraphController<?> subgraphController) {
        // Returning false leaves the press to other processors, so this class never starts a drag.
        return false;
    }

    @Override
    public boolean processMouseMoved(MouseEvent e, Subgraph subgraph) {
        updateBaselineCursor(e, subgraph);
        return false;
    }

    @Override
    public void mouseReleased(MouseEvent e, Subgraph subgraph) {
        updateBaselineCursor(e, subgraph);
    }

    @Override
    public boolean keyPressed(KeyEvent e, Subgraph subgraph) {
        // Checking again on key events lets the cursor change as soon as the anySwitcher condition
        // changes, without waiting for the mouse to move.
        updateBaselineCursor(e, subgraph);
        return true;
    }

    @Override
    public boolean keyReleased(KeyEvent e, Subgraph subgraph) {
        updateBaselineCursor(e, subgraph);
        return true;
    }

    @Override
    public boolean isMouseMovedProcessingBlocked() {
        return false;
    }

    private static void updateBaselineCursor(InputEvent event, Subgraph subgraph) {
        ChartController chartController = subgraph.getChartController();
        final ChartConfiguration chartConfiguration = chartController.getChartConfiguration();
        // When the baseline is disabled or this is not the main subgraph, the method returns and
        // leaves the current cursor unchanged.
        if (!chartConfiguration.isBaselineEnabled() || !subgraph.getModel().isItMainSubgraph()) {
            return;
        }
        Component component = event.getComponent();
        // Key events carry no point, so the position is read from the component. getMousePosition
        // returns null when the pointer is outside it, and then the cursor is reset to the
        // default.
        Point position = event instanceof MouseEvent ? ((MouseEvent)event).getPoint() : component.getMousePosition();
        if (position == null) {
            updateCursor(chartController, component, false);
            return;
        }
        final PriceAxisConverter priceConverter = subgraph.getPriceAxis().getPriceAxisConverter();
        final double baselineY = DefaultBaselinePainter.getBaselineY(chartConfiguration.getChartSettings(),
                priceConverter);

        // The baseline counts as hovered only when anySwitcher is false and the vertical distance
        // is below the threshold. For example, a pointer at y 203 with baselineY 200.4 gives a
        // distance of 2.6.
        final boolean baselineVisible = !UIUtils.anySwitcher(event) && Math.abs(position.y - baselineY) < IntegerUtils.getBaselineDistanceThreshold();
        updateCursor(chartController, component, baselineVisible);
    }

    private static void updateCursor(final ChartController chartController, final Component component, final boolean baselineVisible) {
        // The NoSave variant is used so the hover cursor is not stored as the saved cursor.
        chartController.getView().setCursorNoSave(component, baselineVisible ? MouseCursors.MOUSE_VERTICAL_RESIZE : MouseCursors.MOUSE_DEFALT_CURSOR);
    }

}
