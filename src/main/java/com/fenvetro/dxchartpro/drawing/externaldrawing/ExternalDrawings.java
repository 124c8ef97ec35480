/*
 * Keeps chart drawings that mirror the models held in an ExternalDrawingData, grouped by drawing
 * type, and rebuilds them whenever that data reports a RESET or UPDATED event. A rebuild takes the
 * inherited drawingListener off the models of the current drawings and clears the map. It then
 * asks the factory for one drawing per model of each type the data lists. getDrawingsList flattens
 * the map, and removeDrawings detaches the given drawings' external models, deletes them from the
 * data and rebuilds.
 */
package com.fenvetro.dxchartpro.drawing.externaldrawing;

import com.fenvetro.dxchartpro.base.Drawings;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.common.DrawingsController;
import com.fenvetro.dxchartpro.drawing.register.DrawingCreator;
import com.fenvetro.dxchartpro.model.ExternalDrawingData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ExternalDrawings<D extends Drawing<?>, C extends DrawingsController> extends Drawings<D, C> {

    private final ExternalDrawingData externalDrawingData;
    /**
     * Drawings for each type, in the order the data returned their models; a type with no models
     * has no entry, so an empty map means there is nothing to show.
     */
    private final Map<DrawingType, List<D>> drawingMap = new HashMap<>();

    public ExternalDrawings(DrawingCreator<D> factory, ExternalDrawingData externalDrawingData) {
        super(factory);
        this.externalDrawingData = externalDrawingData;
        // Registered once for the life of this object; event types other than RESET and UPDATED
        // leave the drawings as they are.
        externalDrawingData.addUpdateListeners(e -> {
            switch(e.getType()) {
                case RESET:
                case UPDATED: recreateDrawings();
                    break;
            }
        });
    }

    @Override
    protected void internalRecreateDrawings() {
        // Listeners come off before the clear, because after it the old drawings, and so their
        // models, can no longer be reached from here.
        if (!drawingMap.isEmpty())
            drawingMap.keySet().forEach(type -> removeModelsListener(type));
        drawingMap.clear();
        externalDrawingData.getTypes().forEach(this::internalRecreateDrawings);
    }

    @Override
    public List<D> getDrawingsList() {
        List<D> result = new ArrayList<>();
        drawingMap.keySet().forEach(type -> {
            List<D> list = drawingMap.get(type);
            if (list != null)
                result.addAll(list);
        });
        return result;
    }

    /**
     * Builds the drawings of one type; a null or empty model list adds no entry, so the type stays
     * absent rather than mapped to an empty list.
     */
    private void internalRecreateDrawings(DrawingType type) {
        List<ExternalDrawingModel<?>> models = externalDrawingData.getModelsByType(type);
        if (models == null || models.isEmpty())
            return;
        List<D> list = models.stream().map(factory::createDrawing).collect(Collectors.toList());
        if (list.isEmpty())
            return;
        drawingMap.put(type, list);
    }

    protected void removeModelsListener(DrawingType type) {
        List<D> list = drawingMap.get(type);
        if (list != null)
            removeModelsListener(list);
    }

    @Override
    public void removeDrawings(List<D> drawings) {
        // Afterwards the data no longer holds the detached models, and the rebuild makes the shown
        // drawings match what it still holds.
        List<ExternalDrawingModel<?>> models = removeModelsListener(drawings);
        externalDrawingData.removeModels(models);
        recreateDrawings();
    }

    private List<ExternalDrawingModel<?>> removeModelsListener(Collection<D> drawings) {
        // Only models that are ExternalDrawingModel instances are collected and detached; drawings
        // with any other model keep their listener and are not returned.
        List<ExternalDrawingModel<?>> models = drawings.stream()
                .map(d -> {
                    return d.getModel();
                })
                .filter(m -> m instanceof ExternalDrawingModel)
                .map(m -> (ExternalDrawingModel<?>)m).collect(Collectors.toList());
        models.forEach(m -> m.removeModelListener(drawingListener));
        return models;
    }
}
