/*
 * Keeps chart drawings in step with an external data source, and every RESET or UPDATED event from
 * ExternalDrawingData calls recreateDrawings. internalRecreateDrawings detaches drawingListener
 * from the current models, empties the map and rebuilds one drawing list per type using the
 * factory. getDrawingsList flattens the map on demand. Removal goes to the data source first and
 * then rebuilds, so the map is regenerated from the external models rather than edited in place.
 */
package com.fenvetro.dxchartpro.drawing.externaldrawing;

import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.common.Drawing;
import com.fenvetro.dxchartpro.drawing.common.DrawingsController;
import com.fenvetro.dxchartpro.drawing.impl.Drawings;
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
     * Holds only the types that produced at least one drawing; a type with no models gets no
     * entry.
     */
    private final Map<DrawingType, List<D>> drawingMap = new HashMap<>();

    public ExternalDrawings(DrawingCreator<D> factory, ExternalDrawingData externalDrawingData) {
        super(factory);
        this.externalDrawingData = externalDrawingData;
        // Any other event type is ignored; only RESET and UPDATED trigger a rebuild.
        externalDrawingData.addUpdateListeners(e -> {
            switch (e.getType()) {
                case RESET:
                case UPDATED:
                    recreateDrawings();
                    break;
            }
        });
    }

    @Override
    protected void internalRecreateDrawings() {
        if (!drawingMap.isEmpty()) {
            // Listeners must be detached before the clear, because afterwards the map no longer
            // holds the drawings through which their models are reached.
            drawingMap.keySet().forEach(this::removeModelsListener);
        }
        drawingMap.clear();
        externalDrawingData.getTypes().forEach(this::internalRecreateDrawings);
    }

    @Override
    public List<D> getDrawingsList() {
        List<D> result = new ArrayList<>();
        // A new list is built on each call, so callers may change it without affecting drawingMap;
        // the order across types follows HashMap iteration and is not fixed.
        drawingMap.keySet().forEach(key -> {
            List<D> list = drawingMap.get(key);
            if (list != null) {
                result.addAll(list);
            }
        });
        return result;
    }

    private void internalRecreateDrawings(DrawingType type) {
        List<ExternalDrawingModel<?>> models = externalDrawingData.getModelsByType(type);
        if (models == null || models.isEmpty()) {
            return;
        }
        // Each external model becomes one drawing; three models of one type give a three-element
        // list stored under that type.
        List<D> list = models.stream()
                .map(factory::createDrawing)
                .collect(Collectors.toList());
        if (list != null && !list.isEmpty()) {
            drawingMap.put(type, list);
        }
    }

    protected void removeModelsListener(DrawingType type) {
        List<D> list = drawingMap.get(type);
        if (list != null) {
            removeModelsListener(list);
        }
    }

    @Override
    public void removeDrawings(List<D> drawings) {
        // Drawings whose model is not an ExternalDrawingModel are filtered out here, so they are
        // neither unhooked nor removed from the data source; the rebuild then regenerates the map
        // from what remains.
        List<ExternalDrawingModel<?>> models = removeModelsListener(drawings);
        externalDrawingData.removeModels(models);
        recreateDrawings();
    }

    /**
     * Returns the models it unhooked so the caller can hand the same list to the data source.
     */
    private List<ExternalDrawingModel<?>> removeModelsListener(Collection<D> drawings) {
        List<ExternalDrawingModel<?>> models = drawings.stream()
                .map(Drawing::getModel)
                .filter(model -> model instanceof ExternalDrawingModel)
                .map(model -> (ExternalDrawingModel<?>)model)
                .collect(Collectors.toList());
        models.forEach(model -> model.removeModelListener(drawingListener));
        return models;
    }
}
