/*
 * Holds the editing state for one active drawing and turns mouse press, drag, release and click
 * events into calls on that drawing. The constructor stores a clone of the drawing's model, and
 * each press over the drawing stores a fresh clone. Drag, drop and click calls receive that clone
 * together with the press point, so each gesture is measured from the state at press time. A press
 * outside the drawing only raises a stop flag. The next click, drag or left-button release clears
 * the flag and asks the input listener to install its default mouse listener.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
import com.fenvetro.dxchartpro.swing.chart.ChartDrawingUtils;
import com.fenvetro.dxchartpro.swing.chart.snap.SnapController;
import com.fenvetro.dxchartpro.swing.chart.snap.SnapResult;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;
import com.fenvetro.dxchartpro.swing.drawing.TunableDrawing;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.utils.ChartConverter;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Actual implementor of behaviour of mouse events during the drawing editing
 */
public class DrawingEditingData<M extends DrawingModel> extends DrawingData<M> {
    /**
     * Used to hand mouse control back when editing stops, and to reactivate the drawing with its
     * tuning panel on a double-click.
     */
    private final IndicatorsComponentInputListener indicatorsComponentInputListener;
    private final SnapController snapController;
    /**
     * Point of the latest press; null until the first press, and drag and release ignore events
     * while it is null.
     */
    private Point startPoint;
    /**
     * Model snapshot from construction or the latest press over the drawing, passed to drag, drop
     * and click as the pre-gesture state.
     */
    private M initialModel;
    /**
     * Raised by a press outside the drawing and cleared by the first event that
     * stopEditingIfNeeded consumes.
     */
    private boolean stopEditing;

    public DrawingEditingData(ActivatableDrawing<M> drawing,
                              SwingSubgraphController<?> subgraphController,
                              SwingDrawingsController drawingProvider,
                              IndicatorsComponentInputListener indicatorsComponentInputListener,
                              ChartModel<ChartData<Component>, Component> chartModel) {
        super(drawing, subgraphController, drawingProvider);
        this.indicatorsComponentInputListener = indicatorsComponentInputListener;
        // Snapping is configured from the chart model's data and configuration once, when this
        // editing session is created.
        this.snapController = new SnapController(chartModel.getData(), chartModel.getConfiguration());
        // Taken here so initialModel is set before any press arrives.
        setInitialModel();
    }

    @SuppressWarnings("unchecked")
    private void setInitialModel() {
        try {
            // The unchecked cast relies on the clone having the same model type as the drawing.
            initialModel = (M) drawing.getModel().clone();
        } catch (CloneNotSupportedException e) {
            // A model that cannot be cloned ends editing setup with an unchecked exception
            // describing the drawing in the host's date-time format.
            String dateTimePattern = HostSpecificationReference.getDateTimePattern();
            throw new IllegalStateException("Cannot clone " + drawing.getDescription(true, getPriceFormatter(), dateTimePattern), e);
        }
    }

    public void mousePressed(MouseEvent e) {
        startPoint = e.getPoint();
        // Hit-tests the press against the drawing in pixel space, using the current time and price
        // converters.
        boolean isPointOver = drawing.isPointOver(startPoint.x, startPoint.y,
                getTimeAxisConverter(), getCustomConverter(), drawingsController.getCustomReferencePriceProvider());
        if (isPointOver) {
            setInitialModel();
        } else {
            // Nothing ends here; the following click, drag or release acts on the flag.
            stopEditing = true;
        }
    }

    public void mouseClicked() {
        stopEditingIfNeeded();
    }

    /**
     * Returns true when it consumed the flag, and callers then drop the event; clearing the flag
     * first means only one event ends editing.
     */
    private boolean stopEditingIfNeeded() {
        if (stopEditing) {
            stopEditing = false;
            indicatorsComponentInputListener.setCorrectMouseListener();
            return true;
        }
        return false;
    }

    void passivateDrawing() {
        // passivate the active one
        drawingsController.getDrawings().passivateDrawing(drawing, subgraphController);
    }

    public void mouseDragged(MouseEvent e) {
        if (stopEditingIfNeeded()) {
            return;
        }
        if (startPoint == null) {
            return;
        }
        // The snap result is a time and price, converted back to pixels so dragByMouse gets both
        // the raw mouse point and the snapped point.
        SnapResult snapResult = snapController.getSnapPoint(e, getTimeAxisConverter(), getCustomConverter(), drawingsController.getCustomReferencePriceProvider());
        int x = ChartConverter.convertTimeToPixels(snapResult.getTime(), getTimeAxisConverter());
        int y = ChartConverter.convertPriceToPixels(snapResult.getPrice(), getCustomConverter(), drawingsController.getCustomReferencePriceProvider());
        Point snapPoint = new Point(x, y);
        drawing.dragByMouse(startPoint, e.getPoint(), snapPoint, initialModel, getTimeAxisConverter(),
                getCustomConverter(), drawingsController.getCustomReferencePriceProvider());
    }

    public void mouseReleased(MouseEvent e) {
        // Right-button releases leave the stop flag for a later event.
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        if (stopEditingIfNeeded()) {
            return;
        }
        if (startPoint == null) {
            return;
        }
        final Point endPoint = e.getPoint();
        // A release within 3 pixels of the press that is still over the drawing counts as a click;
        // press (10,10) and release (12,12) give a distance of about 2.83, so this branch runs.
        if (arePointsClose(startPoint, endPoint) && drawing.isPointOver(endPoint.x, endPoint.y,
                        getTimeAxisConverter(), getCustomConverter(), drawingsController.getCustomReferencePriceProvider())) {
            // we have a click with a small drag
            drawing.clickOnActive(endPoint.x, endPoint.y, initialModel, getTimeAxisConverter(),
                    getCustomConverter(), drawingsController.getCustomReferencePriceProvider(), e.getClickCount());
            return;
        }
        // Otherwise the gesture is a move: the drop is applied against the press-time snapshot,
        // and the subgraph is told its drawings changed.
        drawing.dropByMouse(startPoint, endPoint, initialModel, getTimeAxisConverter(),
                getCustomConverter(), drawingsController.getCustomReferencePriceProvider());
        subgraphController.onDrawingsUpdated();
    }

    /**
     * Euclidean distance, inclusive of the 3-pixel limit, so a move of exactly (3,0) is still
     * close.
     */
    private static boolean arePointsClose(Point start, Point end) {
        double epsilon = 3.;
        double delta = Math.sqrt(Math.pow(end.x - start.x, 2) + Math.pow(end.y - start.y, 2));
        return Double.compare(delta, epsilon) <= 0;
    }

    public void doubleClickHandler() {
        // Only tunable drawings react; they are reactivated through the input listener with the
        // tuning panel requested.
        if (drawing instanceof TunableDrawing) {
            indicatorsComponentInputListener.activateDrawing(drawing, drawingsController, subgraphController, true);
        }
    }

    public void removeActiveDrawing() {
        SwingDrawings drawings = drawingsController.getDrawings();
        drawings.deleteActiveDrawing(drawing, subgraphController);
    }

    public void duplicateActiveDrawing() {
        // Duplicates the live model, including any edits, not the press-time snapshot.
        ChartDrawingUtils.duplicateDrawing(drawing.getModel(), drawingsController.getDrawings());
    }
}
