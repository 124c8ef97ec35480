/*
 * Drives mouse editing of a drawing that is already active. A press records the start point and
 * snapshots the model if it hits the drawing; a press elsewhere flags that editing should stop.
 * The next click, drag or release consumes that flag and asks the input listener to choose its
 * listener again. Drags pass both the raw pointer and a snapped pointer to the drawing. A release
 * close to the start and still over the drawing counts as a click on it; otherwise it drops the
 * drawing. Every drag, drop and click receives the snapshot from the latest press.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.swing.HostSpecificationReference;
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

public class DrawingEditingData<M extends DrawingModel> extends DrawingData<M> {

    private final IndicatorsComponentInputListener indicatorsComponentInputListener;
    /**
     * Set by a press off the drawing and reset as soon as one later event consumes it.
     */
    private boolean stopEditing;
    /**
     * A clone of the model, taken at construction and again at each press on the drawing.
     */
    private M initialModel;
    private Point startPoint;
    private final SnapController snapController;

    public DrawingEditingData(
            ActivatableDrawing<M> drawing,
            SwingSubgraphController<?> subgraphController,
            SwingDrawingsController drawingProvider,
            IndicatorsComponentInputListener indicatorsComponentInputListener,
            ChartModel<ChartData<Component>, Component> chartModel) {
        super(drawing, subgraphController, drawingProvider);
        this.indicatorsComponentInputListener = indicatorsComponentInputListener;
        snapController = new SnapController(chartModel.getData(), chartModel.getConfiguration());
        setInitialModel();
    }

    private void setInitialModel() {
        try {
            // A model that cannot be cloned is reported as an IllegalStateException that names the
            // drawing, formatted with the host's date-time pattern.
            initialModel = (M) drawing.getModel().clone();
        } catch (CloneNotSupportedException e) {

            String dateTimePattern = HostSpecificationReference.getSpecification()
                .getDateTimePatternProvider()
                .getDateTimePattern();
            throw new IllegalStateException("Cannot clone " +
                drawing.getDescription(true, getPriceFormatter(), dateTimePattern), e);
        }
    }

    public void mousePressed(MouseEvent event) {
        startPoint = event.getPoint();
        // The hit test uses the same custom converter and reference price provider as the drag and
        // drop calls.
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
        // A drag that follows a press off the drawing ends editing instead of moving anything.
        if (stopEditingIfNeeded()) {
            return;
        }

        Point endPoint = e.getPoint();

        // The snap works in time and price, so the result is converted back to pixels to hand the
        // drawing a snapped point next to the raw end point.
        SnapResult snapResult = snapController.getSnapPoint(endPoint, this.getCustomConverter(), drawingsController.getCustomReferencePriceProvider(), getTimeAxisConverter());
        int x = ChartConverter.convertTimeToPixels(snapResult.getTime(), getTimeAxisConverter());
        int y = ChartConverter.convertPriceToPixels(snapResult.getPrice(), getCustomConverter(), drawingsController.getCustomReferencePriceProvider());
        Point snapPoint = new Point(x, y);

        drawing.dragByMouse(startPoint, endPoint, snapPoint, initialModel,
            getTimeAxisConverter(), getCustomConverter(), drawingsController.getCustomReferencePriceProvider());
    }

    public void mouseReleased(MouseEvent e) {
        // Right-button releases are ignored entirely, so a pending stop flag survives them.
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        if (stopEditingIfNeeded()) {
            return;
        }
        Point endPoint = e.getPoint();
        // A release within 3 pixels of the press and still over the drawing is a click, and the
        // event's click count is passed on to the drawing.
        if (arePointsClose(startPoint, endPoint) &&
            drawing.isPointOver(endPoint.x, endPoint.y, getTimeAxisConverter(), getCustomConverter(), drawingsController.getCustomReferencePriceProvider())) {
            drawing.clickOnActive(endPoint.x, endPoint.y, initialModel, getTimeAxisConverter(), getCustomConverter(),
                drawingsController.getCustomReferencePriceProvider(), e.getClickCount());
            return;
        }
        drawing.dropByMouse(startPoint, endPoint, initialModel, getTimeAxisConverter(), getCustomConverter(), drawingsController.getCustomReferencePriceProvider());
    }

    private boolean arePointsClose(Point start, Point end) {
        double epsilon = 3;
        // Euclidean distance. For example, a press at (10,10) and a release at (12,12) gives about
        // 2.83, which counts as close; a release at (13,14) gives 5, which does not.
        double delta = Math.sqrt(Math.pow(end.x - start.x, 2) + Math.pow(end.y - start.y, 2));
        return Double.compare(delta, epsilon) <= 0;
    }

    public void doubleClickHandler() {
        // Only tunable drawings respond to a double click, by being activated again through the
        // input listener with the flag set to true.
        if (drawing instanceof TunableDrawing) {
            indicatorsComponentInputListener.activateDrawing(drawing, drawingsController, subgraphController, true);
        }
    }

    public void removeActiveDrawing() {
        SwingDrawings drawings = drawingsController.getDrawings();
        drawings.deleteActiveDrawing(drawing, subgraphController);
    }
}
