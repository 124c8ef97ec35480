/*
 * Holds the session state for one drawing being created: the drawing, the owner that stores it and
 * the number of committed vertices. The constructor builds the drawing from the default model for
 * the drawing mode. It picks the global drawings controller as owner for global modes, and
 * otherwise the indicator that owns the subgraph. Every vertex position passes through a
 * SnapController, so the drawing receives snapped time and price values rather than pixels.
 * addNewPoint commits vertices, rewriteLastPoint moves the live one, and dispose passivates the
 * drawing at the end.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.swing.chart.snap.SnapController;
import com.fenvetro.dxchartpro.swing.chart.snap.SnapResult;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;
import com.fenvetro.dxchartpro.swing.drawing.TunableDrawing;
import com.fenvetro.dxchartpro.swing.indicator.SwingIndicator;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * Contains data about creating drawings.
 */
public class DrawingCreationData<M extends DrawingModel> extends DrawingData<M> {
    /**
     * Number of committed vertices, which is also the index of the vertex that follows the
     * pointer.
     */
    private int clicksCount;
    private final SnapController snapController;

    public DrawingCreationData(DrawingMode drawingMode, SwingDrawingsController globalDrawingsOwner, SwingSubgraphController<?> subgraphController, ChartModel<ChartData<Component>, Component> chartModel) {
        super((ActivatableDrawing<M>) subgraphController.getPaintersFactory().getIndicatorsFactory().getDrawingsFactory()
                        .createDrawing(subgraphController.getDrawingModelFactory().createDefaultModel(drawingMode, true)),
                subgraphController,
                drawingMode.isGlobal() ? globalDrawingsOwner : ((SwingIndicator) subgraphController.getSubgraphOwner()).getSwingData());
        snapController = new SnapController(chartModel.getData(), chartModel.getConfiguration());
    }

    public void rewriteLastPoint(MouseEvent e) {
        // Moves over other indicators components are ignored, so the live vertex stays where it
        // last was on this one.
        if (e.getSource() == getIndicatorsComponent()) {
            setPoint(e, clicksCount);
        }
    }

    public void showInitializingPopup() {
        // Only tunable drawings that return an initialization panel open the tuning view, with
        // true as its last argument.
        if (drawing instanceof TunableDrawing) {
            TunableDrawing<?> tunable = (TunableDrawing<?>) drawing;
            if (tunable.createInitializePanel() != null) {
                subgraphController.showTuningForDrawing(tunable, drawingsController, true);
            }
        }
    }

    public boolean addNewPoint(MouseEvent e) {
        // Post-increment writes the vertex at the old count, then counts it. For a two-vertex
        // drawing, the first click sets vertex 0, making the count 1, and activates the drawing.
        // Moves then rewrite vertex 1. The second click sets vertex 1, the count reaches 2, equal
        // to the vertex count, and the drawing is saved.
        setPoint(e, clicksCount++);
        SwingDrawings drawings = drawingsController.getDrawings();
        boolean result = clicksCount == drawing.getVertexCount();
        if (result) {
            drawings.saveActiveDrawing(drawing, subgraphController);
        } else if (clicksCount == 1) {
            drawings.activateDrawing(this, subgraphController);
        }
        return result;
    }

    public void dispose() {
        drawingsController.getDrawings().passivateDrawing(drawing, subgraphController);
    }

    private void setPoint(MouseEvent e, int index) {
        SnapResult snapResult = snapController.getSnapPoint(e, getCustomConverter(),
                drawingsController.getCustomReferencePriceProvider(), getTimeAxisConverter());
        drawing.setPoint(index, snapResult.getTime(), snapResult.getPrice());
    }
}
