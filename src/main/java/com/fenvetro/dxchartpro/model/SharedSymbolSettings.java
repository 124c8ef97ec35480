/*
 * Holds the drawings, grouped under string keys, in one mutable map that the getter returns
 * directly.
 */
package com.fenvetro.dxchartpro.model;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingModels;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drawings of the main symbol, shared by the charts of the configuration.
 */
public class SharedSymbolSettings implements DrawingModels {
    private Map<String, List<DrawingModel>> drawingModels = new HashMap<>();

    @Override
    public Map<String, List<DrawingModel>> getDrawingModels() {
        return drawingModels;
    }

    @Override
    public void setDrawingModels(Map<String, List<DrawingModel>> drawingModels) {
        // Replaces the map reference without copying, so the caller and this object share the same
        // map.
        this.drawingModels = drawingModels;
    }
}
