/*
 * Base settings model for indicators: it raises IndicatorEvent changes to its listeners and holds
 * the per-indicator map of drawing models and an order value.
 */
package com.fenvetro.dxchartpro.core.indicators;

import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingModels;
import com.fenvetro.dxchartpro.event.IndicatorEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is base class for all indicators settings
 */
public abstract class IndicatorModel extends SimpleModel<IndicatorEvent> implements DrawingModels {
    private Map<String, List<DrawingModel>> drawingModels = new HashMap<>();
    /**
     * Stays -1 until setOrder assigns a position.
     */
    private int order = -1;

    @Override
    public String toString() {
        return "Indicator";
    }

    public void notifyListeners(IndicatorEvent event) {
        fireModelChanged(event);
    }

    @Override
    public Map<String, List<DrawingModel>> getDrawingModels() {
        return drawingModels;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public void setDrawingModels(Map<String, List<DrawingModel>> drawingModels) {
        // Stores the given map reference without copying, so later changes made by the caller show
        // through getDrawingModels.
        this.drawingModels = drawingModels;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
