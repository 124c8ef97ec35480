/*
 * Holds the editing session for one active drawing and turns press, drag and release events into
 * moves, clicks or drops on that drawing. A snapshot of the drawing model, taken at construction
 * and again at each press on the drawing, is the base that every drag and drop is measured from. A
 * press off the drawing sets a flag that the next click, drag or release consumes, and consuming
 * it hands control back to the input listener's normal mouse handling. It also covers deletion,
 * duplication and the double-click settings request for the edited drawing.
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
import com.fenvetro.dxchartpro.utils.UIUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class DrawingEditingData<M extends DrawingModel> extends DrawingData<M> {

    private final IndicatorsComponentInputListener indicatorsComponentInputListener;
    /**
     * Snapping reads the chart data and configuration given at construction.
     */
    private final SnapController snapController;
    // If user press LMB outside active drawing, we should stop editing.
    private boolean stopEditing;
    private M initialModel;
    /**
     * Null until the first press, and drag and release do nothing while it is null. It is never
     * cleared afterwards.
     */
    private Point startPoint;
    /**
     * The component that got the press, used to rebuild a release event that was delivered
     * elsewhere.
     */
    private Component startPointComponent;

    public DrawingEditingData(ActivatableDrawing<M> drawing,
                              SwingSubgraphController<?> subgraphController,
                              SwingDrawingsController drawingProvider,
                              IndicatorsComponentInputListener indicatorsComponentInputListener,
                              ChartModel<ChartData<Component>, Component> chartModel) {
        super(drawing, subgraphController, drawingProvider);
        this.indicatorsComponentInputListener = indicatorsComponentInputListener;
        snapController = new SnapController(chartModel.getData(), chartModel.getConfiguration());
        // Taking the snapshot here means getInitialModel is not null even before any press.
        setInitialModel();
    }

    private void setInitialModel() {
        // Initial model is saved to update drawing given mouse drag difference from start click.
        try {
            //noinspection unchecked
            initialModel = (M) drawing.getModel().clone();
        } catch (CloneNotSupportedException e) {
            // The date-time pattern is only needed to build the exception text.
            String dateTimePattern = HostSpecificationReference.getDateTimePattern();
            throw new IllegalStateException("Cannot clone " + drawing.getDescription(true,
                getPriceFormatter(), dateTimePattern), e);
        }
    }

    /**
     * A press on the drawing refreshes the snapshot, so the next drag is measured from where the
     * drawing is now. A press elsewhere only sets stopEditing and keeps the old start point.
     */
    public void mousePressed(MouseEvent event) {
        startPoint = event.getPoint();
        startPointComponent = event.getComponent();
        boolean isPointOver = drawing.isPointOver(startPoint.x, startPoint.y, getTimeAxisConverter(),
                getCustomConverter(), drawingsController.getCustomReferencePriceProvider());
        if (isPointOver) {
            setInitialModel();
        } else {
            stopEditing = true;
        }
    }

    public void mouseClicked() {
        stopEditingIfNeeded();
    }

    /**
     * Returns true at most once per press outside the drawing, because it clears the flag before
     * switching the mouse listener.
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
        drawingsController.getDrawings().passivateDrawing(drawing, subgraphController);
    }

    public void mouseDragged(MouseEvent e) {
        // Right-button drags never move the drawing.
        if (SwingUtilities.isRightMouseButton(e)) return;
        if (stopEditingIfNeeded()) return;
        if (startPoint == null) return;
        // The snapped time and price are turned back into pixels so the drawing gets both the raw
        // mouse point and the snapped point.
        SnapResult snapResult = snapController.getSnapPoint(e, getTimeAxisConverter(),
                getCustomConverter(), drawingsController.getCustomReferencePriceProvider());

        int x = ChartConverter.convertTimeToPixels(snapResult.getTime(), getTimeAxisConverter());
        int y = ChartConverter.convertPriceToPixels(snapResult.getPrice(),
                getCustomConverter(), drawingsController.getCustomReferencePriceProvider());

        Point snapPoint = new Point(x, y);
        // Each drag applies the full offset from startPoint to initialModel, not a step from the
        // last drag event.
        drawing.dragByMouse(startPoint, e.getPoint(), snapPoint, initialModel, getTimeAxisConverter(),
                getCustomConverter(), drawingsController.getCustomReferencePriceProvider());
    }

    public void mouseReleased(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) return;
        if (stopEditingIfNeeded()) return;
        if (startPoint == null) return;
        Point endPoint = e.getPoint();
        // A release no more than 3 pixels from the press and still over the drawing counts as a
        // click. Any other release drops the drawing and tells the subgraph that drawings changed.
        if (arePointsClose(startPoint, endPoint)
                && drawing.isPointOver(endPoint.x, endPoint.y, getTimeAxisConverter(), getCustomConverter(),
                drawingsController.getCustomReferencePriceProvider())) {
            drawing.clickOnActive(endPoint.x, endPoint.y, initialModel, getTimeAxisConverter(), getCustomConverter(),
                    drawingsController.getCustomReferencePriceProvider(), e.getClickCount());
        } else {
            drawing.dropByMouse(startPoint, endPoint, initialModel, getTimeAxisConverter(), getCustomConverter(),
                    drawingsController.getCustomReferencePriceProvider());
            subgraphController.onDrawingsUpdated();
        }
    }

    public void processLostMouseReleased(MouseEvent event) {
        if (SwingUtilities.isRightMouseButton(event)) return;
        // With stopEditing set or no press recorded, the event is ignored.
        if (stopEditing || startPoint == null) return; // it's not lost mouse released event
        // The event is rebuilt against the press component so its coordinates match startPoint's
        // component.
        mouseReleased(UIUtils.createMouseEvent(event, startPointComponent));
    }

    /**
     * Uses the straight-line distance, inclusive at 3. For a press at (10,10), a release at
     * (12,12) gives about 2.83 and is close, while (13,11) gives about 3.16 and is not.
     */
    private static boolean arePointsClose(Point start, Point end) {
        double epsilon = 3;
        double delta = Math.sqrt(Math.pow(end.x - start.x, 2) + Math.pow(end.y - start.y, 2));
        return Double.compare(delta, epsilon) <= 0;
    }

    public void doubleClickHandler() {
        // Only tunable drawings respond, by activating again with the settings-opening flag set.
        if (drawing instanceof TunableDrawing) {
            indicatorsComponentInputListener.activateDrawing(drawing, drawingsController, subgraphController, true);
        }
    }

    public void removeActiveDrawing() {
        SwingDrawings drawings = drawingsController.getDrawings();
        drawings.deleteActiveDrawing(drawing, subgraphController);
        // Autoscale is recomputed only when the deleted drawing's type is in the chart settings'
        // list of drawings to adjust.
        if (subgraphController.getChartSettings().getDrawingsToAdjust().contains(drawing.getType())) {
            subgraphController.updateAutoscale();
        }
    }

    public void duplicateActiveDrawing() {
        ChartDrawingUtils.duplicateDrawing(drawing.getModel(), drawingsController.getDrawings());
    }

    public M getInitialModel() {
        return initialModel;
    }
}
