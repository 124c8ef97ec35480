/*
 * Wires the mouse handling that drags indicators between chart subgraphs. installForTransferable
 * turns a component into a drag handle: a left-button press records the source subgraph, the
 * dragged model and the screen start point on the enclosing ChartPanel. installForChartPanel
 * registers one application-wide AWT listener per panel. While a dragging model is set, that
 * listener adjusts cursors, adds an empty subgraph once the drag passes a distance threshold, and
 * completes the drop on release. Global listeners are kept in a static map keyed by panel and are
 * unregistered through removeGlobalListener.
 */
package com.fenvetro.dxchartpro.swing.ui.datatransfer;

import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.ChartPanel;
import com.fenvetro.dxchartpro.swing.chart.MouseCursors;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;
import com.fenvetro.dxchartpro.swing.ui.databox.MouseHoverable;
import com.fenvetro.dxchartpro.util.IntegerUtils;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DragAndDropUtils {

    private static final Logger log = LoggerFactory.getLogger(DragAndDropUtils.class);
    /**
     * Keyed by panel so that removeGlobalListener can find the Toolkit listener to unregister.
     */
    private static final Map<Component, AWTEventListener> GLOBAL_LISTENERS = new HashMap<>();

    public static void installForChartPanel(ChartPanel<?> panel, ChartController chartController) {
        //Listener that handles drop events that are registered directly on drop cell
        AWTEventListener globalListener = event -> {
            // The listener sees mouse events from the whole application, and it does nothing
            // unless this panel has a drag in progress.
            if (panel.getDraggingModel() != null) {
                Component source = (Component)event.getSource();
                switch (event.getID()) {
                    case MouseEvent.MOUSE_ENTERED:
                        // Entering any component other than the panel itself updates the drag
                        // cursor for that component.
                        if (!Objects.equals(source, panel)) {
                            panel.updateDraggingCursor(source, false);
                        }
                        break;

                    case MouseEvent.MOUSE_EXITED:
                        if (!Objects.equals(source, panel)) {
                            panel.restoreCursor(false);
                            //need to check is actual cursor moved from dropcell to another components except chartpanel
                            ChartPanel<?> chartPanel = source != null ?
                                (ChartPanel<?>)SwingUtilities.getAncestorOfClass(ChartPanel.class, source) : null;
                            // The drag is cancelled only when the component being exited has no
                            // ChartPanel ancestor or belongs to a different one. Leaving a
                            // component inside this panel keeps the drag alive.
                            if (!Objects.equals(chartPanel, panel)) {
                                panel.cleanupDragAndDrop();
                            }
                        }
                        break;

                    case MouseEvent.MOUSE_DRAGGED:
                        Point dragStartPoint = panel.getDragStartPoint();
                        // A null start point means no drag started here or the empty subgraph was
                        // already added.
                        if (dragStartPoint != null) {
                            Point location = ((MouseEvent) event).getLocationOnScreen();
                            // This is the straight-line screen distance. For example, a start of
                            // (100,100) and a current point of (103,104) give 5, which is then
                            // compared against the threshold.
                            double distance = Math.hypot(dragStartPoint.x - location.x, dragStartPoint.y - location.y);
                            if (distance >= IntegerUtils.getDragDistanceThreshold()) {
                                // Clearing the start point on the next line makes this run at most
                                // once per drag.
                                chartController.addEmptySubgraphIfNeeded(panel.getTransferSource().getModel());
                                panel.setDragStartPoint(null);//drop type mark as performed
                            }
                        }
                        break;

                    case MouseEvent.MOUSE_RELEASED:
                        // Any release while a dragging model is set completes the drop, wherever
                        // the mouse is.
                        panel.completeDragAndDrop();
                        break;
                }
            }
        };
        // Motion events are included in the mask, so MOUSE_DRAGGED events reach the listener.
        Toolkit.getDefaultToolkit().addAWTEventListener(
            globalListener,
            AWTEvent.MOUSE_EVENT_MASK|AWTEvent.MOUSE_MOTION_EVENT_MASK
        );
        GLOBAL_LISTENERS.put(panel, globalListener);
    }

    public static void removeGlobalListener(Component component) {
        // The message is logged even when no listener is registered for the component.
        log.debug("Removed global listener for ChartPanel");
        AWTEventListener globalListener = GLOBAL_LISTENERS.get(component);
        if (globalListener != null) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(globalListener);
            // The map entry is dropped only after the Toolkit listener has been unregistered.
            GLOBAL_LISTENERS.remove(component);
        }
    }

    public static void installForTransferable(Component component, IndicatorTransferableSource transferableSource) {
        component.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        MouseAdapter listener = new MouseAdapter() {
            // This is decided once, at install time. Components that are not MouseHoverable get no
            // hover callbacks and no cursor changes on enter or exit.
            private final MouseHoverable hoverable = component instanceof MouseHoverable ? (MouseHoverable)component : null;

            @Override
            public void mousePressed(MouseEvent e) {
                int buttonDownMask = MouseEvent.BUTTON1_DOWN_MASK;
                // Presses made without the left button held down are ignored.
                if ((e.getModifiersEx() & buttonDownMask) == 0) return;
                // The component must sit inside a ChartPanel. Otherwise getAncestorOfClass returns
                // null and the calls below fail.
                ChartPanel<?> parentPanel =
                    (ChartPanel<?>)SwingUtilities.getAncestorOfClass(ChartPanel.class, component);
                Subgraph subgraph = (Subgraph) SwingUtilities.getAncestorOfClass(Subgraph.class, component);
                parentPanel.setTransferSource(subgraph); //from chart panel
                parentPanel.setDraggingModel(transferableSource.getModel()); //from indicator
                // The start point is in screen coordinates, matching the getLocationOnScreen value
                // the global listener measures against.
                parentPanel.setDragStartPoint(e.getLocationOnScreen());
                parentPanel.updateDraggingCursor(e.getComponent(), true);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                if (hoverable != null) {
                    hoverable.onMouseHover();
                    ChartPanel<?> chartPanel =
                        (ChartPanel<?>)SwingUtilities.getAncestorOfClass(ChartPanel.class, component);
                    Component jLayeredPane =
                        SwingUtilities.getAncestorOfClass(JLayeredPane.class, component);
                    // The cursor goes on the enclosing layered pane when there is one, so it
                    // covers that whole layer; otherwise it goes on the handle itself.
                    Component panel = jLayeredPane != null ? jLayeredPane : component;
                    chartPanel.setCursorNoSave(panel, MouseCursors.MOUSE_MOVE_CURSOR);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (hoverable != null) {
                    hoverable.onMouseUnhover();
                    ChartPanel<?> chartPanel =
                        (ChartPanel<?>)SwingUtilities.getAncestorOfClass(ChartPanel.class, component);
                    Component jLayeredPane =
                        SwingUtilities.getAncestorOfClass(JLayeredPane.class, component);
                    Component panel = jLayeredPane != null ? jLayeredPane : component;
                    // Leaving the handle puts back the default cursor that entering it replaced.
                    chartPanel.setCursorNoSave(panel, Cursor.DEFAULT_CURSOR);
                }
            }
        };
        component.addMouseMotionListener(listener);
        component.addMouseListener(listener);
    }

    /**
     * A private constructor keeps this static helper from being instantiated.
     */
    private DragAndDropUtils() {}
}
