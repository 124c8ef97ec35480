/*
 * Runs the editing session for one drawing for the editing listener, turning press, drag, release
 * and click events into moves, drops and point edits on an active drawing. A clone of the drawing
 * model is taken at construction and at every press over the drawing. It is handed with the press
 * point to the drag, drop and click calls. A press away from the drawing sets a stop flag. The
 * next click, drag or left-button release clears that flag and asks the input listener to switch
 * listeners instead of editing. Drag positions go through a SnapController and are passed on both
 * raw and snapped.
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
 * Contains data about editing drawings like selection, moving.
 */
public class DrawingEditingData<M extends DrawingModel> extends DrawingData<M> {
    private final IndicatorsComponentInputListener indicatorsComponentInputListener;
    /**
     * Set by a press outside the drawing and consumed once by stopEditingIfNeeded.
     */
    private boolean stopEditing;
    /**
     * Model snapshot from the last press over the drawing, or from construction if there was none.
     */
    private M initialModel;
    /**
     * Press location that drag and release measure from.
     */
    private Point startPoint;
    private final SnapController snapController;

    public DrawingEditingData(ActivatableDrawing<M> drawing, SwingSubgraphController<?> subgraphController, SwingDrawingsController drawingProvider,
                              IndicatorsComponentInputListener indicatorsComponentInputListener,
                              ChartModel<ChartData<Component>, Component> chartModel) {
        super(drawing, subgraphController, drawingProvider);
        this.indicatorsComponentInputListener = indicatorsComponentInputListener;
        this.snapController = new SnapController(chartModel.getData(), chartModel.getConfiguration());
        setInitialModel();
    }

    @SuppressWarnings("unchecked")
    private void setInitialModel() {
        try {
            // The model must support clone; a failure becomes an IllegalStateException carrying
            // the drawing's description, formatted with the host's date-time pattern.
            initialModel = (M) drawing.getModel().clone();
        } catch (CloneNotSupportedException e) {
            final String dateTimePattern = HostSpecificationReference.getSpecification()
                    .getDateTimePatternProvider().getDateTimePattern();
            throw new IllegalStateException("Cannot clone " +
                    drawing.getDescription(true, getPriceFormatter(), dateTimePattern), e);
        }
    }

    public void mousePressed(MouseEvent event) {
        startPoint = event.getPoint();
        boolean isPointOver = drawing.isPointOver(startPoint.x, startPoint.y,
                getTimeAxisConverter(), getCustomConverter(), drawingsController.getCustomReferencePriceProvider());
        if (isPointOver) {
            // Refreshing the snapshot here makes each drag start from the model as it is at this
            // press.
            setInitialModel();
        } else {
            stopEditing = true;
        }
    }

    public void mouseClicked() {
        stopEditingIfNeeded();
    }

    /**
     * Returns true only on the first call after a press off the drawing, and clears the flag, so
     * drag and release skip their work just that once.
     */
    private boolean stopEditingIfNeeded() {
        if (stopEditing) {
            stopEditing = false;
            indicatorsComponentInputListener.setCorrectMouseListener();
            return true;
        } else {
            return false;
        }
    }

    void passivateDrawing() {
        drawingsController.getDrawings().passivateDrawing(drawing, subgraphController);
    }

    public void mouseDragged(MouseEvent e) {
        if (!stopEditingIfNeeded()) {
            SnapResult snapResult = snapController.getSnapPoint(e, getCustomConverter(),
                    drawingsController.getCustomReferencePriceProvider(), getTimeAxisConverter());
            // Snapped time and price are converted back to pixels so the drawing gets the snapped
            // point in the same frame as the raw mouse point.
            int x = ChartConverter.convertTimeToPixels(snapResult.getTime(), getTimeAxisConverter());
            int y = ChartConverter.convertPriceToPixels(snapResult.getPrice(), getCustomConverter(),
                    drawingsController.getCustomReferencePriceProvider());
            Point snapPoint = new Point(x, y);
            drawing.dragByMouse(startPoint, e.getPoint(), snapPoint,initialModel,
                    getTimeAxisConverter(), getCustomConverter(),
                    drawingsController.getCustomReferencePriceProvider());
        }
    }

    public void mouseReleased(MouseEvent e) {
        // Right-button releases leave both the drawing and the stop flag untouched.
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }

        if (!stopEditingIfNeeded()) {
            Point endPoint = e.getPoint();

            // A release within 3 pixels of the press and over the drawing counts as a click, with
            // the click count passed on; anything else is a drop.
            if (arePointsClose(startPoint, endPoint) && drawing.isPointOver(endPoint.x, endPoint.y,
                    getTimeAxisConverter(), getCustomConverter(), drawingsController.getCustomReferencePriceProvider())) {

                // move point or edit points
                drawing.clickOnActive(endPoint.x, endPoint.y, initialModel,
                        getTimeAxisConverter(), getCustomConverter(),
                        drawingsController.getCustomReferencePriceProvider(),
                        e.getClickCount());

                return;
            }

            drawing.dropByMouse(startPoint, endPoint, initialModel,
                    getTimeAxisConverter(), getCustomConverter(),
                    drawingsController.getCustomReferencePriceProvider());
        }
    }

    private boolean arePointsClose(Point start, Point end) {
        // Distance is Euclidean and the bound is inclusive. Press (10,10) with release (12,12)
        // gives about 2.83, and release (13,10) gives exactly 3; both count as close. Release
        // (14,10) gives 4, which does not.
        double epsilon = 3.0;

        double delta = Math.sqrt(Math.pow(end.x - start.x, 2) + Math.pow(end.y - start.y, 2));
        return Double.compare(delta, epsilon) <= 0;
    }

    public void doubleClickHandler() {
        // Only tunable drawings respond; they are re-activated through the input listener with
        // true as the last argument.
        if (drawing instanceof TunableDrawing) {
            indicatorsComponentInputListener.activateDrawing(drawing, drawingsController, subgraphController, true);
        }
    }

    public void removeActiveDrawing() {
        SwingDrawings drawings = drawingsController.getDrawings();
        drawings.deleteActiveDrawing(drawing, subgraphController);
    }

    public void duplicateActiveDrawing() {
        // The copy is made from the current model, so edits already made in this session are
        // included.
        ChartDrawingUtils.duplicateDrawing(drawing.getModel(), drawingsController.getDrawings());
    }
}
