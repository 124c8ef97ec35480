package com.fenvetro.dxchartpro.drawing.common;

import com.fenvetro.dxchartpro.drawing.DrawingModel;

import java.util.List;
import java.util.Map;

/**
 * Owner of drawing models, kept in lists by instrument symbol.
 */
public interface DrawingModels {
    Map<String, List<DrawingModel>> getDrawingModels();

    void setDrawingModels(Map<String, List<DrawingModel>> drawingModels);
}
