/*
 * Shared state for creating and editing a drawing: it binds an activatable drawing to the subgraph
 * that shows it and to the drawings controller that owns it. The controller chooses the custom
 * price converter handed to the parent, and it also supplies the reference price provider. As a
 * result, every conversion in subclasses uses the owning controller's settings.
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

    DrawingData(
            ActivatableDrawing<M> drawing,
            SwingSubgraphController<?> subgraphController,
            SwingDrawingsController drawingsController) {

        super(drawing, subgraphController.getConvertersAndModels(),
            drawingsController.chooseCustomConverter(subgraphController));
        this.subgraphController = subgraphController;
        this.drawingsController = drawingsController;
    }

    public IndicatorsComponent getIndicatorsComponent() {
        // Looked up through the subgraph view on each call; callers compare the result by identity
        // with event sources.
        return subgraphController.getView().getIndicatorsComponent();
    }

    @Override
    public ReferencePriceProvider getCustomReferencePriceProvider() {
        return drawingsController.getCustomReferencePriceProvider();
    }
}
