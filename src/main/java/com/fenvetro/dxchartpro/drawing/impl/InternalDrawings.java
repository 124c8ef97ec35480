/*
 * Keeps the chart's drawings in step with the owner's drawing models, which are stored in a map
 * keyed by instrument symbol. Every change edits the model list for the current instrument's
 * symbol and then rebuilds all drawings from that list, so the drawings are always derived from
 * the list. With no current instrument, or no list stored for its symbol, adding a drawing does
 * nothing.
 */
package com.fenvetro.dxchartpro.drawing.impl;

import com.fenvetro.dxchartpro.ChartInstrument;
import com.fenvetro.dxchartpro.base.BaseDrawings;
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
 * Manager for drawings of the chart instrument, kept in the drawings owner's models by symbol
 */
public class InternalDrawings<D extends Drawing<?>, C extends DrawingsController> extends BaseDrawings<D, C> {
    /**
     * Read on every call to get the current instrument, so an instrument change takes effect at
     * the next rebuild or edit.
     */
    protected final ChartData<?> chartData;

    public InternalDrawings(DrawingCreator<D> factory, ChartData<?> chartData) {
        super(factory);
        this.chartData = chartData;
    }

    @Override
    protected void internalRecreateDrawings() {
        Map<String, List<DrawingModel>> drawingsMap = this.drawingsOwner.getDrawingModels().getDrawingModels();

        // Clearing happens before the instrument and list checks, so a missing instrument or
        // symbol entry leaves no drawings rather than the previous instrument's.
        clearDrawings();

        ChartInstrument instrument = chartData.getInstrument();
        if (instrument == null) {
            return;
        }
        List<DrawingModel> drawingModels = drawingsMap.get(instrument.getSymbol());
        if (drawingModels == null)
            return;

        for (DrawingModel m : drawingModels) {
            D drawing = factory.createDrawing(m);
            // Each rebuilt drawing's model gets the inherited drawingListener attached.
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
        Map<String, List<DrawingModel>> drawingsMap = this.drawingsOwner.getDrawingModels().getDrawingModels();
        Collection<DrawingModel> drawingModelList = drawingsMap.get(instrument.getSymbol());

        // No list is created for a symbol that has none, so in that case the new model is dropped.
        if (drawingModelList != null) {
            drawingModelList.add(drawingModel);
            recreateDrawings();
        }
    }

    @Override
    public void removeDrawings(List<D> drawingsToRemove) {
        Map<String, List<DrawingModel>> drawingModels = this.drawingsOwner.getDrawingModels().getDrawingModels();

        ChartInstrument chartInstrument = chartData.getInstrument();
        if (chartInstrument == null) {
            return;
        }
        String instrumentSymbol = chartInstrument.getSymbol();
        List<DrawingModel> modelList = drawingModels.get(instrumentSymbol);

        if (modelList != null) {
            Collection<DrawingModel> modelsToRemove = new ArrayList<>(drawingsToRemove.size());
            for(D drawing : drawingsToRemove) {
                modelsToRemove.add(drawing.getModel());
            }

            // removeAll drops every list entry equal to any of the given models, duplicates
            // included.
            modelList.removeAll(modelsToRemove);
        }

        // The rebuild runs even when the symbol has no list, but not when there is no instrument.
        recreateDrawings();
    }
}
