package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.InternalDrawingType;
import com.fenvetro.dxchartpro.drawing.common.DrawingsController;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages paste of the chart drawing (clipboard-like functionality).
 */
public class ChartDrawingBuffer {
    private static final Logger log = LoggerFactory.getLogger(ChartDrawingBuffer.class);

    private SwingSubgraphController<?> subgraphController;
    private final DrawingsController drawingsGlobalController;
    private DrawingModel drawingModel;

    public ChartDrawingBuffer(DrawingsController drawingsGlobalController) {
        this.drawingsGlobalController = drawingsGlobalController;
    }

    /**
     * Puts a copy of drawingModel to the buffer.
     */
    public void putToBuffer(SwingSubgraphController<?> subgraphController, DrawingModel drawingModel) {
        this.subgraphController = subgraphController;
        this.drawingModel = ChartDrawingUtils.getClone(drawingModel);
    }

    /**
     * Creates a new {@link com.fenvetro.dxchartpro.drawing.Drawing} from current model stored in the buffer and
     * adds it to the drawings of the subgraph owner, or to the global drawings for global drawing modes.
     */
    public void pasteFromBuffer() {
        // Nothing has been copied yet, so there is nothing to paste.
        if (subgraphController == null) {
            return;
        }

        Object subgraphOwner = subgraphController.getSubgraphOwner();
        // Global drawing modes are pasted into the global controller, not into the subgraph owner.
        if ((Object) drawingModel.getType() instanceof InternalDrawingType) {
            DrawingMode drawingMode = ((InternalDrawingType) (Object) drawingModel.getType()).getMode();
            if (drawingMode.isGlobal()) {
                subgraphOwner = drawingsGlobalController;
            }
        }

        if (drawingModel != null) {
            // The owner is cast to DrawingsController, so a subgraph owner of any other type
            // throws ClassCastException here.
            ChartDrawingUtils.duplicateDrawing(drawingModel, (InternalDrawings<?, ?>) ((DrawingsController) subgraphOwner).getDrawings());
        }
    }
}
