/*
 * Implements mouse-driven dragging of indicators between chart panels. installForTransferable puts
 * a press handler on a draggable component; the handler records, on its enclosing ChartPanel, the
 * source subgraph, the dragged model and the screen start point. installForChartPanel registers a
 * toolkit-wide AWT listener that acts only while that panel holds a dragging model. The listener
 * finishes on release, swaps cursors on enter and exit, and cancels when the pointer leaves for a
 * component outside the panel. Listeners are kept per panel in a static map, so
 * removeGlobalListener can unregister them.
 */
package com.fenvetro.dxchartpro.swing.ui.datatransfer;

import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.ChartPanel;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;
import com.fenvetro.dxchartpro.swing.ui.databox.MouseHoverable;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DragAndDropUtils {

    private static final Logger log = LoggerFactory.getLogger(DragAndDropUtils.class);

    @Deprecated
    public static final int MOUSE_CURSOR_MOVE_DROP = 1;
    @Deprecated
    public static final int MOUSE_CURSOR_MOVE_NO_DROP = 2;

    // Global AWT listeners per chart panel, removed via removeGlobalListener
    private static final Map<Component, AWTEventListener> GLOBAL_LISTENERS = new HashMap<>();

    /**
     * Each call registers a new toolkit listener and stores it under the panel, so a second call
     * for the same panel overwrites the map entry and only the latest listener is reachable by
     * removeGlobalListener.
     */
    public static void installForChartPanel(final ChartPanel<?> component, ChartController chartController) {
        AWTEventListener globalListener = event -> {
            // The listener receives mouse events from every component in the application, so this
            // check keeps it idle unless this panel has a drag in progress.
            if (component.getDraggingModel() == null) {
                return;
            }

            Component source = (Component) event.getSource();
            switch (event.getID()) {
                // A release anywhere in the application completes the drop, not only a release
                // over this panel.
                case MouseEvent.MOUSE_RELEASED:
                    component.completeDragAndDrop();
                    break;
                case MouseEvent.MOUSE_ENTERED:
                    if (!Objects.equals(source, component)) {
                        component.updateDraggingCursor(source, false);
                    }
                    break;
                case MouseEvent.MOUSE_EXITED:
                    if (!Objects.equals(source, component)) {
                        component.restoreCursor(false);
                        // Leaving a component inside this panel keeps the drag alive; leaving one
                        // whose ChartPanel ancestor is another panel, or that has none, ends it.
                        ChartPanel<?> parent = source != null ?
                            (ChartPanel<?>) SwingUtilities.getAncestorOfClass(ChartPanel.class, source)
                            : null;
                        if (!Objects.equals(parent, component)) {
                            component.cleanupDragAndDrop();
                        }
                    }
                    break;
                case MouseEvent.MOUSE_DRAGGED:
                    // The start point is set on press and cleared once the threshold is reached,
                    // so the controller is asked at most once per press; from (100,100) to
                    // (106,108), hypot(6,8) is 10 and triggers it.
                    Point dragStartPoint = component.getDragStartPoint();
                    if (dragStartPoint != null) {
                        Point currentPointerLocation = ((MouseEvent) event).getLocationOnScreen();
                        double distance = Math.hypot(dragStartPoint.x - currentPointerLocation.x,
                                dragStartPoint.y - currentPointerLocation.y);
                        if (distance >= 10) {
                            chartController.addEmptySubgraphIfNeeded(component.getTransferSource().getModel());
                            component.setDragStartPoint(null);
                        }
                    }
                    break;
                default:
                    break;
            }
        };
        Toolkit.getDefaultToolkit()
                .addAWTEventListener(globalListener, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        GLOBAL_LISTENERS.put(component, globalListener);
    }

    /**
     * Removes the global listener installed for the given chart panel.
     */
    public static void removeGlobalListener(Component component) {
        // The message is logged before the lookup, so it also appears when no listener was
        // registered for the component.
        log.info("Removed global listener for ChartPanel");
        AWTEventListener globalListener = GLOBAL_LISTENERS.get(component);
        if (globalListener != null) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(globalListener);
            GLOBAL_LISTENERS.remove(component);
        }
    }

    public static void installForTransferable(final Component component,
                                              final IndicatorTransferableSource transferableSource)
    {
        // The move cursor shows whenever the pointer is over the draggable component, before any
        // press.
        component.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));

        MouseAdapter listener = new MouseAdapter() {

            // Resolved once when the adapter is built, so hover callbacks only fire if the
            // component implemented MouseHoverable at install time.
            private final MouseHoverable hoverable = component instanceof MouseHoverable ? (MouseHoverable) component : null;

            @Override
            public void mousePressed(MouseEvent e) {
                // For a left-button press, getModifiersEx includes BUTTON1_DOWN_MASK, so other
                // buttons return here without starting a drag.
                if ((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == 0) {
                    return;
                }
                // The component must sit inside a ChartPanel, because getAncestorOfClass returns
                // null otherwise and the next call would fail; a missing Subgraph is passed on as
                // null.
                ChartPanel<?> chartPanel =
                        (ChartPanel<?>) SwingUtilities.getAncestorOfClass(ChartPanel.class, component);
                Subgraph subgraph =
                        (Subgraph) SwingUtilities.getAncestorOfClass(Subgraph.class, component);
                chartPanel.setTransferSource(subgraph);

                // Casting through Object skips the compile-time type check, so a model that is not
                // an IndicatorModel fails only at run time here.
                chartPanel.setDraggingModel((IndicatorModel) (Object) transferableSource.getModel());
                chartPanel.setDragStartPoint(e.getLocationOnScreen());
                // The press passes true, while the global listener passes false for every other
                // component the pointer enters.
                chartPanel.updateDraggingCursor(e.getComponent(), true);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                if (hoverable != null)
                    hoverable.onMouseHover();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (hoverable != null)
                    hoverable.onMouseUnhover();
            }
        };
        // Registered as a motion listener too, though this adapter overrides only press, enter and
        // exit.
        component.addMouseMotionListener(listener);
        component.addMouseListener(listener);
    }

    private DragAndDropUtils() {
    }

    @SuppressWarnings("all")
    public interface MouseCursorHandler {
        Object getCursor(Component component);

        void setCursorById(Component component, Integer id);

        void setCursor(Component component, Object cargo, boolean drop);
    }
}
