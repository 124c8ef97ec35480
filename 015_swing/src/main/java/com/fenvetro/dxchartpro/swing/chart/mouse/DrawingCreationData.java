/*
 * Holds a drawing under construction and turns pointer positions into its vertices. The
 * constructor builds a default model for the drawing mode and wraps it in a drawing from the
 * subgraph's factories. It then picks the owner: the passed drawings controller for global modes,
 * otherwise the indicator's own drawings data. clicksCount counts fixed vertices and is also the
 * index of the vertex that follows the pointer. The first vertex takes its price directly from the
 * price axis, while later vertices use the snap controller, which supplies both time and price.
 */
package com.fenvetro.dxchartpro.swing.chart.mouse;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMode;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.swing.chart.snap.SnapController;
import com.fenvetro.dxchartpro.swing.chart.snap.SnapResult;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;
import com.fenvetro.dxchartpro.swing.drawing.TunableDrawing;
import com.fenvetro.dxchartpro.swing.indicator.SwingIndicator;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class DrawingCreationData<M extends DrawingModel> extends DrawingData<M> {

    private final SnapController snapController;
    /**
     * Number of vertices fixed so far, and the index of the vertex currently tracking the pointer.
     */
    private int clicksCount;

    public DrawingCreationData(
        DrawingMode drawingMode,
        SwingDrawingsController globalDrawingsOwner,
        SwingSubgraphController<?> subgraphController,
        ChartModel<ChartData<Component>, Component> chartModel) {

        super((ActivatableDrawing<M>) subgraphController.getPaintersFactory().getIndicatorsFactory().getDrawingsFactory()
                .<M>createDrawing(subgraphController.<M>getDrawingModelFactory().createDefaultModel(drawingMode)),
            subgraphController,
            drawingMode.isGlobal() ? globalDrawingsOwner : ((SwingIndicator) subgraphController.getSubgraphOwner()).getSwingData());

        snapController = new SnapController(chartModel.getData(), chartModel.getConfiguration());
    }

    public void rewriteLastPoint(MouseEvent e) {
        // Only events from this drawing's own component move the vertex, so hovering another
        // subgraph leaves it in place.
        if (e.getSource() == getIndicatorsComponent()) {
            setPoint(e.getPoint(), clicksCount, clicksCount);
        }
    }

    public void showInitializingPopup() {
        if (drawing instanceof TunableDrawing) {
            TunableDrawing<?> tunable = (TunableDrawing<?>) this.drawing;
            // The tuning view is opened only when the drawing actually supplies an initialization
            // panel.
            if (tunable.createInitializePanel() != null) {
                subgraphController.showTuningForDrawing(tunable, drawingsController, true);
            }
        }
    }

    // returns true if finished, false if something expected
    public boolean addNewPoint(Point point) {
        // The post-increment passes the old count as both arguments. For example, the first click
        // calls setPoint(point, 0, 0), after which clicksCount is 1 and moves now drive vertex 1.
        setPoint(point, clicksCount, clicksCount++);
        SwingDrawings drawings = drawingsController.getDrawings();
        // For a three-vertex drawing, the third click makes clicksCount 3 and saves the drawing as
        // complete.
        boolean result = (clicksCount == drawing.getVertexCount());
        if (result) {
            drawings.saveActiveDrawing(drawing, subgraphController);
        } else if (clicksCount == 1) {
            drawings.activateDrawing(this, subgraphController);
        }
        return result;
    }

    public void dispose() {
        // Passivates the drawing whether or not it was saved, so it is called after both
        // completion and cancellation.
        drawingsController.getDrawings().passivateDrawing(drawing, subgraphController);
    }

    private void setPoint(Point point, int clicksCount, int index) {
        PriceAxisConverter customPriceAxisConverter = getCustomConverter();

        long time = getTimeAxisConverter().convertPixelsToTime(point.x);
        double price;

        // The first vertex is unsnapped: pixel y becomes a transformed price, which is then mapped
        // back to an original value against the reference price. That reference comes from the
        // custom provider when one exists, otherwise from the axis.
        if (clicksCount == 0) {
            double referencePrice = (drawingsController.getCustomReferencePriceProvider() == null)
                    ? customPriceAxisConverter.getReferencePrice()
                    : drawingsController.getCustomReferencePriceProvider().getReferencePrice();
            double transformedPrice = customPriceAxisConverter.convertPixelsToPrice(point.y);
            price = customPriceAxisConverter.getValueTransformer().getOriginalValue(transformedPrice, referencePrice);
        } else {
            // Later vertices snap, and the snap result replaces both the time computed above and
            // the price.
            SnapResult snapResult = snapController.getSnapPoint(point, customPriceAxisConverter,
                drawingsController.getCustomReferencePriceProvider(), getTimeAxisConverter());
            price = snapResult.getPrice();
            time = snapResult.getTime();
        }
        drawing.setPoint(index, time, price);
    }
}
