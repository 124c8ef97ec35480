/*
 * Holds one drawing being created on a subgraph and snaps each pointer position to a time and
 * price before storing it as a vertex. clicksCount is both the number of fixed vertices and the
 * index of the vertex that follows the pointer. addNewPoint fixes the vertex at that index and
 * advances it, while rewriteLastPoint overwrites the vertex at the current index. The drawing is
 * activated on its first fixed vertex, unless that vertex already completes it, is saved when the
 * count reaches its vertex count, and is passivated by dispose.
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
 * Contains data required for drawing creation and snapping of a new dragging point.
 */
public class DrawingCreationData<M extends DrawingModel> extends DrawingData<M> {

    private int clicksCount;
    private final SnapController snapController;

    public DrawingCreationData(DrawingMode drawingMode, SwingDrawingsController globalDrawingsOwner, SwingSubgraphController<?> subgraphController, ChartModel<ChartData<Component>, Component> chartModel) {
        super((ActivatableDrawing) subgraphController.getPaintersFactory().getIndicatorsFactory().getDrawingsFactory().createDrawing(
            subgraphController.getDrawingModelFactory().createDefaultModel(drawingMode, true)),
            subgraphController,
            drawingMode.isGlobal() ? globalDrawingsOwner : ((SwingIndicator)subgraphController.getSubgraphOwner()).getSwingData());

        snapController = new SnapController(chartModel.getData(), chartModel.getConfiguration());
    }

    public void rewriteLastPoint(MouseEvent e) {
        if (e.getSource() == getIndicatorsComponent()) {
            // Only events from the component the drawing was started on move the pending vertex.
            setPoint(e, clicksCount);
        }
    }

    public void showInitializingPopup() {
        if (drawing instanceof TunableDrawing) {
            final TunableDrawing<?> tunable = (TunableDrawing<?>) drawing;
            // The tuning panel opens only when the drawing supplies a non-null initialize panel.
            if (tunable.createInitializePanel() != null) {
                subgraphController.showTuningForDrawing(tunable, drawingsController, true);
            }
        }
    }

    //returns true if it was a finishing point
    public boolean addNewPoint(MouseEvent e) {
        // The post-increment stores the point at the old count. For example, with three vertices,
        // clicks fix indices 0, 1 and 2, and after the third clicksCount is 3, which matches the
        // vertex count.
        setPoint(e, clicksCount++);
        SwingDrawings drawings = drawingsController.getDrawings();
        boolean result = clicksCount == drawing.getVertexCount();
        if (result) {
            // Saving takes priority over activation, so a one-vertex drawing is saved on its first
            // click without being activated.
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
        // The stored vertex is the snapped time and price, which can differ from the raw pointer
        // position.
        SnapResult snapResult = snapController.getSnapPoint(e,  getTimeAxisConverter(), getCustomConverter(), drawingsController.getCustomReferencePriceProvider());
        drawing.setPoint(index, snapResult.getTime(), snapResult.getPrice());
    }
}
