/*
 * Holds one copied drawing for copy and paste. putToBuffer stores a clone of the model along with
 * the subgraph controller it came from. pasteFromBuffer adds a further clone to a
 * DrawingsController's drawings: the shared one for global-mode drawings, otherwise the source
 * subgraph's owner.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.InternalDrawingType;
import com.fenvetro.dxchartpro.drawing.common.DrawingsController;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChartDrawingBuffer {
    private static final Logger log = LoggerFactory.getLogger(ChartDrawingBuffer.class);

    private SwingSubgraphController<?> subgraphController;
    private final DrawingsController drawingsGlobalController;
    private DrawingModel drawingModel;

    public ChartDrawingBuffer(DrawingsController drawingsGlobalController) {
        this.drawingsGlobalController = drawingsGlobalController;
    }

    public void putToBuffer(SwingSubgraphController<?> subgraphController, DrawingModel drawingModel) {
        this.subgraphController = subgraphController;
        // Cloning at copy time means later edits to the original do not change what is pasted. If
        // cloning fails, getClone returns null and later pastes do nothing.
        this.drawingModel = ChartDrawingUtils.getClone(drawingModel);
    }

    public void pasteFromBuffer() {
        if (drawingModel == null) {
            return;
        }

        Object subgraphOwner = subgraphController.getSubgraphOwner();

        // global drawings go to the shared controller instead of the subgraph owner
        if ((Object) drawingModel.getType() instanceof InternalDrawingType) {
            DrawingMode drawingMode = ((InternalDrawingType) (Object) drawingModel.getType()).getMode();

            if (drawingMode.isGlobal()) {
                subgraphOwner = drawingsGlobalController;
            }
        }

        // The chosen owner must be a DrawingsController or the cast throws. Cloning again on each
        // paste makes repeated pastes add separate drawings.
        ChartDrawingUtils.duplicateDrawing(drawingModel, ((DrawingsController) subgraphOwner).getDrawings());
    }
}
