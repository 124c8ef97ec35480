/*
 * Keeps the drawings of one chart data set and moves drawings into and out of an active, editable
 * state. Activating a drawing detaches the drawingListener from its model and registers this
 * object as the listener instead, so every change to the active drawing reaches the owner through
 * onActiveDrawingEvent. Passivating swaps the listeners back. Saving and deleting edit the owner's
 * per-symbol model lists and then rebuild the drawings.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.impl.InternalDrawings;
import com.fenvetro.dxchartpro.drawing.register.DrawingCreator;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventImageIconData;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SwingDrawings extends InternalDrawings<ActivatableDrawing<?>, SwingDrawingsController>
    implements ModelListener<DrawingEvent> {

    public SwingDrawings(DrawingCreator<ActivatableDrawing<?>> factory, ChartData<?> chartData) {
        super(factory, chartData);
    }

    @Override
    public void onModelChange(DrawingEvent event) {
        // The event itself is ignored; the owner is only told that the active drawing changed.
        drawingsOwner.onActiveDrawingEvent();
    }

    public void activateDrawing(ActiveDrawingData<?> activeDrawingData, SwingSubgraphController<?> source) {
        DrawingModel model = activeDrawingData.drawing.getModel();
        // The listeners are swapped before the owner is told, so the model already reports to this
        // object when it becomes active.
        model.removeModelListener(drawingListener);
        model.addModelListener(this);
        drawingsOwner.setActiveDrawing(activeDrawingData, source);
    }

    public void activateHistoricEventPopup(HistoricCorporateEventImageIconData popupData,
        SwingSubgraphController<?> source)
    {
        drawingsOwner.setHistoricEventPopup(popupData, source);
    }

    /**
     * Cancels the currently visible historic corporate event popup.
     */
    public void passivateHistoricEventPopup(SwingSubgraphController<?> source) {
        drawingsOwner.setHistoricEventPopup(null, source);
    }

    public void saveActiveDrawing(ActivatableDrawing<?> activeDrawing, SwingSubgraphController<?> source) {
        // Clears the active drawing and restores its regular listener before the model is stored.
        passivateDrawing(activeDrawing, source);

        Map<String, List<DrawingModel>> drawingModels = drawingsOwner.getDrawingModels().getDrawingModels();

        // Models are grouped under the instrument symbol of this chart's data; a symbol that has
        // no list yet gets a new one.
        String symbol = chartData.getInstrument().getSymbol();

        List<DrawingModel> drawingModelList = drawingModels.get(symbol);
        if (drawingModelList == null) {
            drawingModels.put(symbol, drawingModelList = new ArrayList<>(5));
        }
        drawingModelList.add(activeDrawing.getModel());

        // Rebuilds the drawings from the updated lists, so the saved model now appears as a
        // regular drawing.
        recreateDrawings();
    }

    public void passivateDrawing(ActivatableDrawing<?> activeDrawing, SwingSubgraphController<?> source) {
        // Passing null tells the owner that no drawing is active.
        drawingsOwner.setActiveDrawing(null, source);
        DrawingModel model = activeDrawing.getModel();
        model.addModelListener(drawingListener);
        model.removeModelListener(this);
    }

    public void deleteActiveDrawing(ActivatableDrawing<?> drawing, SwingSubgraphController<?> source) {
        passivateDrawing(drawing, source);

        Map<String, List<DrawingModel>> drawingModels = drawingsOwner.getDrawingModels().getDrawingModels();

        String symbol = this.chartData.getInstrument().getSymbol();
        List<DrawingModel> drawingModelList = drawingModels.get(symbol);

        // remove drops the first entry equal to the model. Drawings are rebuilt only if something
        // was removed, so deleting a drawing that was never saved only passivates it.
        if (drawingModelList != null && drawingModelList.remove(drawing.getModel())) {
            recreateDrawings();
        }
    }

}
