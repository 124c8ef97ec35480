/*
 * Keeps the chart's drawing list in step with the drawing models the inherited owner stores per
 * instrument symbol. Additions and removals edit the model list for the chart instrument's symbol
 * and then call recreateDrawings. internalRecreateDrawings rebuilds the list with one drawing per
 * model, each subscribed to the inherited listener.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.ChartInstrument;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.common.DrawingsController;
import com.fenvetro.dxchartpro.drawing.register.DrawingCreator;
import com.fenvetro.dxchartpro.model.ChartData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Class to manage list of drawings on the specific Chart.
 *
 * @param <D> type of drawing
 */
public class InternalDrawings<D extends Drawing<?>, C extends DrawingsController> extends BaseDrawings<D, C> {

    /**
     * Supplies the current instrument, whose symbol selects the model list to use.
     */
    protected final ChartData<?> chartData;

    public InternalDrawings(DrawingCreator<D> factory, ChartData<?> chartData) {
        super(factory);
        this.chartData = chartData;
    }

    @Override
    protected void internalRecreateDrawings() {
        Map<String, List<DrawingModel>> drawingsMap = drawingsOwner.getDrawingModels().getDrawingModels();
        // Clearing happens before the checks, so a missing instrument or a symbol without models
        // leaves the chart with no drawings.
        clearDrawings();
        ChartInstrument instrument = chartData.getInstrument();
        if (instrument == null) {
            return;
        }
        List<DrawingModel> drawingModels = drawingsMap.get(instrument.getSymbol());
        if (drawingModels == null) {
            return;
        }
        for (DrawingModel drawingModel : drawingModels) {
            D drawing = factory.createDrawing(drawingModel);
            // Each new drawing's model is registered with the shared drawingListener before the
            // drawing joins the list.
            drawing.getModel().addModelListener(drawingListener);
            drawings.add(drawing);
        }
    }

    @Override
    public void addDrawing(DrawingModel drawingModel) {
        ChartInstrument instrument = chartData.getInstrument();
        if (instrument == null) {
            return;
        }
        Map<String, List<DrawingModel>> drawingsMap = drawingsOwner.getDrawingModels().getDrawingModels();
        Collection<DrawingModel> drawingModels = drawingsMap.get(instrument.getSymbol());
        // If the symbol has no list yet, the model is dropped and no rebuild happens.
        if (drawingModels != null) {
            drawingModels.add(drawingModel);
            recreateDrawings();
        }
    }

    @Override
    public void removeDrawings(List<D> drawings) {
        Map<String, List<DrawingModel>> drawingModels = drawingsOwner.getDrawingModels().getDrawingModels();
        ChartInstrument chartInstrument = chartData.getInstrument();
        if (chartInstrument == null) {
            return;
        }
        String symbol = chartInstrument.getSymbol();
        List<DrawingModel> drawingModelList = drawingModels.get(symbol);
        if (drawingModelList != null) {
            Collection<DrawingModel> models = new ArrayList<DrawingModel>(drawings.size());
            for (D drawing : drawings) {
                models.add(drawing.getModel());
            }
            // removeAll matches models by equals, and any model not in the symbol's list is simply
            // ignored.
            drawingModelList.removeAll(models);
        }
        // The rebuild runs even when the symbol had no list, but not when the chart has no
        // instrument.
        recreateDrawings();
    }
}
