/*
 * Ties an activatable drawing to the subgraph it sits in and the drawings controller that manages
 * it. The subgraph controller supplies the converters and models, and the drawings controller
 * picks the custom converter for that subgraph, both passed up once at construction. Reference
 * prices always come from the drawings controller.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.ActiveDrawingData;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;
import com.fenvetro.dxchartpro.swing.subgraph.IndicatorsComponent;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;

public class DrawingData<M extends DrawingModel> extends ActiveDrawingData<M> {

    protected final SwingSubgraphController<?> subgraphController;
    protected final SwingDrawingsController drawingsController;

    /**
     * Package-private, so instances come only from this package or from subclasses.
     */
    DrawingData(ActivatableDrawing<M> drawing,
                SwingSubgraphController<?> subgraphController,
                SwingDrawingsController drawingsController) {
        super(drawing, subgraphController.getConvertersAndModels(),
                drawingsController.chooseCustomConverter(subgraphController));
        this.subgraphController = subgraphController;
        this.drawingsController = drawingsController;
    }

    public IndicatorsComponent getIndicatorsComponent() {
        return subgraphController.getView().getIndicatorsComponent();
    }

    @Override
    public ReferencePriceProvider getCustomReferencePriceProvider() {
        return drawingsController.getCustomReferencePriceProvider();
    }

    public SwingSubgraphController<?> getSubgraphController() {
        return subgraphController;
    }

    public SwingDrawingsController getDrawingsController() {
        return drawingsController;
    }
}
