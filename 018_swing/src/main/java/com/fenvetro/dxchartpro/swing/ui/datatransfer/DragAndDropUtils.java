/*
 * Tracks the drag of an indicator out of a chart panel and finishes or drops the operation, using
 * two listeners that work together. installForTransferable puts a mouse listener on a draggable
 * component. A left-button press there records three things on the enclosing ChartPanel: the
 * transfer source subgraph, the dragging model and the screen start point. installForChartPanel
 * registers an application-wide AWT listener that acts only while that panel has a dragging model.
 * That listener reads the start point to detect a real drag, and ends the operation on release or
 * when the pointer leaves for another panel. GLOBAL_LISTENERS keeps each panel's global listener
 * until removeGlobalListener unregisters it from the toolkit.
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
     * Keyed by the component passed to installForChartPanel, so removeGlobalListener can find the
     * exact listener instance to unregister. The toolkit keeps that listener, and the panel it
     * captures, reachable until then.
     */
    private static final Map<Component, AWTEventListener> GLOBAL_LISTENERS = new HashMap<>();

    /**
     * Installs a global AWT mouse listener that tracks dragging of an indicator started in the given ChartPanel:
     * updates the cursor, adds an empty subgraph once the drag is far enough, and completes or cleans up the
     * drag and drop operation.
     */
    public static void installForChartPanel(ChartPanel<?> panel, ChartController chartController) {
        // Toolkit-level listeners see mouse events from every component in the application, not
        // just this panel, so each event is ignored unless this panel has a drag in progress.
        AWTEventListener globalListener = event -> {
            if (panel.getDraggingModel() != null) {
                // The mask given to addAWTEventListener admits only mouse and mouse-motion events,
                // so sources are components and the MouseEvent casts below hold.
                Component source = (Component) event.getSource();

                switch (event.getID()) {
                    case MouseEvent.MOUSE_DRAGGED:
                        Point dragStartPoint = panel.getDragStartPoint();

                        // A null start point means either no press was recorded or the threshold
                        // was already crossed during this drag.
                        if (dragStartPoint != null) {
                            Point currentPoint = ((MouseEvent) event).getLocationOnScreen();
                            // Screen coordinates keep the distance valid while the pointer moves
                            // over other components. Example: start (100, 100) and current (106,
                            // 108) give hypot(6, 8) = 10, which meets the threshold.
                            double dragAmount = Math.hypot(dragStartPoint.x - currentPoint.x, dragStartPoint.y -
                                    currentPoint.y);

                            if (dragAmount >= 10) {
                                // Enough drag operation to begin, so adding empty subgraph if need for DnD operation
                                chartController.addEmptySubgraphIfNeeded(panel.getTransferSource().getModel());

                                // Clearing the start point makes addEmptySubgraphIfNeeded run at
                                // most once per drag, since later drag events skip the distance
                                // check.
                                panel.setDragStartPoint(null);
                            }
                        }
                        break;

                    case MouseEvent.MOUSE_EXITED:
                        // Exits from components other than the panel itself restore its cursor.
                        // Moving within a child of this panel keeps the drag alive. An exit whose
                        // source has no enclosing ChartPanel, or lies in another one, cleans the
                        // drag up.
                        if (!Objects.equals(source, panel)) {
                            panel.restoreCursor(false);

                            ChartPanel<?> anotherPanel = null;
                            if (source != null) {
                                anotherPanel = (ChartPanel<?>) SwingUtilities.getAncestorOfClass(ChartPanel.class,
                                        source);
                            }

                            if (!Objects.equals(anotherPanel, panel)) {
                                panel.cleanupDragAndDrop();
                            }
                        }
                        break;

                    case MouseEvent.MOUSE_ENTERED:
                        if (!Objects.equals(source, panel)) {
                            // Passes the entered component so the panel can choose the dragging
                            // cursor for it; the flag is false here and true when the drag starts
                            // in mousePressed.
                            panel.updateDraggingCursor(source, false);
                        }
                        break;

                    case MouseEvent.MOUSE_RELEASED:
                        // A button release anywhere in the application ends the drag through this
                        // panel, wherever the pointer is.
                        panel.completeDragAndDrop();
                        break;
                }
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(globalListener, AWTEvent.MOUSE_EVENT_MASK |
                AWTEvent.MOUSE_MOTION_EVENT_MASK);
        GLOBAL_LISTENERS.put(panel, globalListener);
    }

    public static void removeGlobalListener(Component component) {
        log.debug("Removed global listener for ChartPanel");
        // For a component with no registered listener this does nothing, apart from the debug line
        // already logged.
        AWTEventListener globalListener = GLOBAL_LISTENERS.get(component);
        if (globalListener != null) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(globalListener);
            GLOBAL_LISTENERS.remove(component);
        }
    }

    public static void installForTransferable(Component component, IndicatorTransferableSource transferableSource) {
        // The move cursor marks the component as draggable from the moment it is installed.
        component.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));

        MouseAdapter listener = new MouseAdapter() {
            private final MouseHoverable hoverable;

            {
                // Resolved once at construction, so hover feedback applies only when the component
                // itself implements MouseHoverable.
                hoverable = (component instanceof MouseHoverable) ? (MouseHoverable) component : null;
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Extended modifiers are checked so that only presses with the left button held
                // start a drag.
                if ((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == 0) {
                    return;
                }

                // The component must sit inside a ChartPanel when pressed, and the model must be
                // an IndicatorModel. The four calls below set exactly the state that the global
                // listener from installForChartPanel reads.
                ChartPanel<?> chartPanel = (ChartPanel<?>) SwingUtilities.getAncestorOfClass(ChartPanel.class, component);
                Subgraph subgraph = (Subgraph) SwingUtilities.getAncestorOfClass(Subgraph.class, component);
                chartPanel.setTransferSource(subgraph);
                chartPanel.setDraggingModel((IndicatorModel) transferableSource.getModel());
                chartPanel.setDragStartPoint(e.getLocationOnScreen());
                chartPanel.updateDraggingCursor(e.getComponent(), true);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                if (hoverable != null) {
                    hoverable.onMouseHover();
                    ChartPanel<?> chartPanel = (ChartPanel<?>) SwingUtilities.getAncestorOfClass(ChartPanel.class,
                            component);
                    Component owner = SwingUtilities.getAncestorOfClass(JLayeredPane.class, component);
                    // The cursor goes on the enclosing JLayeredPane when there is one, otherwise
                    // on the component itself.
                    chartPanel.setCursorNoSave(owner != null ? owner : component, Cursor.NE_RESIZE_CURSOR);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (hoverable != null) {
                    hoverable.onMouseUnhover();
                    ChartPanel<?> chartPanel = (ChartPanel<?>) SwingUtilities.getAncestorOfClass(ChartPanel.class,
                            component);
                    Component owner = SwingUtilities.getAncestorOfClass(JLayeredPane.class, component);
                    // Resets the cursor on the same target that mouseEntered chose.
                    chartPanel.setCursorNoSave(owner != null ? owner : component, Cursor.DEFAULT_CURSOR);
                }
            }
        };

        // Also registered as a motion listener, although only press, enter and exit are
        // overridden.
        component.addMouseMotionListener(listener);
        component.addMouseListener(listener);
    }

    private DragAndDropUtils() {
        // Do not use it, it's util class only
    }
}
